/*
 * Builds the phone home page as a vertical column: the message box, a badge for the reader's
 * new-item count that stays hidden until the count is positive, and a pager that fills the rest of
 * the height. Page 0 of the pager is the quick dial grid and page 1 is the reader's quick dial
 * view. The reader and the preferences reach back into this view through small objects that hold
 * it. The badge changes only through message 0 to the handler. A drag that onDragBegin starts
 * holds the pager still until onDragEnd clears it, so the two calls must come in pairs.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.AsyncQueue;
import com.mx.braretro.MxActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;
import com.mx.garralia.messagebox.MessageBoxHelper;
import com.mx.garralia.messagebox.TopListViewMessageBox;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.navigation.reader.MxReaderQuickdialClientView;
import com.mx.garralia.navigation.reader.ReaderManager;
import com.mx.garralia.navigation.reader.ReaderModeManager;

import java.util.ArrayList;

/**
 * The home page (mx://home, mx://blank, and a new tab): the server's message box above a pager
 * whose pages are the quick dial grid and the reader's channels, and the count of the reader's
 * new items. The message box is
 * scheduled once the server config has loaded (PrefChangeListener).
 */
public class MxBrowserHomeView extends MxBrowserClientView {
	/**
	 * Built with the no-argument Handler constructor, so its messages run on the looper of the
	 * thread that made this view.
	 */
	final Handler handler = new ReaderBadgeHandler(this);
	final TopListViewMessageBox messageBox;
	final MxHomeView homeView;
	private final MxViewPager pager;
	private final TextView readerBadge;
	/**
	 * Kept in a field rather than a local, because shared preferences hold their change listeners
	 * only weakly and a local listener could be collected while still registered.
	 */
	private final PrefChangeListener prefChangeListener = new PrefChangeListener(this);

	public MxBrowserHomeView(MxActivity<?> activity, TabListener listener) {
		super(activity, listener);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		messageBox = new TopListViewMessageBox(activity);
		content.addView(messageBox);
		readerBadge = new TextView(activity);
		readerBadge.setVisibility(View.GONE);
		content.addView(readerBadge);
		pager = new MxViewPager(activity, this);
		homeView = new MxHomeView(activity);
		// The order matters: onDragBegin takes index 0 to be the grid.
		ArrayList<View> pages = new ArrayList<View>();
		pages.add(homeView);
		pages.add(new MxReaderQuickdialClientView(activity, listener));
		pager.setAdapter(new HomePagerAdapter(pages));
		// A height of 0 with weight 1 gives the pager whatever height the message box and the
		// badge leave.
		content.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		addView(content);
		ReaderManager.getInstance(activity).setRefreshListener(new ReaderRefreshBinder(this));
		BrowserPreferences.getInstance().getSharedPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener);
		// A config that loaded before this page was made has no change left to tell.
		MessageBoxHelper.getInstance().scheduleShow(activity, messageBox);
	}

	@Override
	protected void doLoadUrl(String url) {
		// Loading any address into this view only closes the grid's edit mode, so the delete marks
		// are gone when the home is shown again.
		homeView.exitEditMode();
	}

	@Override
	public void onActive() {
		super.onActive();
		// The reader check runs on the background queue each time the tab becomes active.
		AsyncQueue.post(new ReaderCheckRunnable(this));
	}

	/** The grid keeps hearing quick dial updates while its tab is in the background, until the page goes. */
	@Override
	public void destory() {
		super.destory();
		ActionBroadcastManager.getInstance().unregisterListener(homeView);
	}

	/**
	 * A drag holds the pager still until it ends; on the quick dial page it also shows the delete
	 * marks (the reader page shows its own).
	 */
	public void onDragBegin(int position) {
		if (pager.getCurrentItem() == 0) {
			homeView.enterEditMode();
		}
		// Until onDragEnd clears this, the pager does not intercept touches, so the dragged cell
		// keeps the gesture.
		pager.dragging = true;
	}

	public void onDragEnd() {
		pager.dragging = false;
	}

	/** Message 0: the reader has new items; their count shows above the grid. */
	void updateReaderBadge() {
		// For example, a count of 3 sets the formatted text and shows the badge; a count of 0 or
		// less hides it but leaves the old text set.
		int count = ReaderModeManager.getUpdateCount();
		readerBadge.setText(getContext().getString(R.string.reader_update_count, count));
		readerBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private static final class ReaderBadgeHandler extends Handler {
		final MxBrowserHomeView home;

		ReaderBadgeHandler(MxBrowserHomeView home) {
			this.home = home;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any message other than 0 is dropped.
			if (msg.what == 0) {
				home.updateReaderBadge();
			}
		}
	}

	/**
	 * The home's pager; its pages reach the home view through {@code home}. It does not page
	 * while a cell is dragged.
	 */
	public static final class MxViewPager extends ViewPager {
		public final MxBrowserHomeView home;
		boolean dragging;

		MxViewPager(Context context, MxBrowserHomeView home) {
			super(context);
			this.home = home;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// While a drag is on, this never intercepts, so every move reaches the child and no
			// page turns. Otherwise ViewPager decides as usual.
			return !dragging && super.onInterceptTouchEvent(event);
		}
	}

	/**
	 * The pages are made once and reused: instantiateItem adds the same view back, and destroyItem
	 * only detaches it, so a page keeps its state across swipes.
	 */
	private static final class HomePagerAdapter extends PagerAdapter {
		final ArrayList<View> pages;

		HomePagerAdapter(ArrayList<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, so destroyItem must have removed the page before it
			// is added again.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object that instantiateItem returns is the page view itself.
			return view == object;
		}
	}
}
