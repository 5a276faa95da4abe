/*
 * A LinearLayout host for a launcher widget, built from its inflated child views in
 * onFinishInflate. Attaching to a window registers two broadcast receivers, posts channel setup to
 * the main thread, loads the headline and schedules PeriodicRefreshTask. Detaching undoes all of
 * these. Headline data comes from WidgetDatabase and WidgetDataLoader into a WidgetItemData held
 * in mItem. The click listeners read mItem. Search text and the edit state kept by the listener
 * classes decide whether the icon runs a search. Searches and headline taps start
 * MxBrowserActivity in a new task.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.ChannelManager;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.SearchEngineEntry;
import com.mx.garralia.util.DebugLog;

/**
 * The GO launcher home-screen widget (layout R.layout.mx_widget): the newest headline of the
 * first set-up reader channel, read through the reader provider
 * (content://com.mx.garralia.commonprovider), above a search box that searches with the chosen
 * engine in MxBrowserActivity. It reloads every 30 minutes, asking the app
 * (MxGoWidgetReciever) to refresh the reader, and on the reader's broadcasts.
 */
public class MxWidgetView extends LinearLayout {

	/** When the last periodic refresh ran; a new view waits out the rest of the 30 minutes. */
	static long mStartTime = 0;

	/**
	 * The context given at inflation; it registers receivers, reads the provider and starts
	 * activities.
	 */
	final Context mContext;
	/** The launcher's id for this widget; -1 until the launcher gives one. */
	int mWidgetId = -1;
	/** What is shown; null while no channel is set up. */
	WidgetItemData mItem;

	View mWgtRssLayout;
	private ImageView mWgtChannelIcon;
	private TextView mWgtChannelTitle;
	private TextView mWgtItemTitle;
	View mWgtSearchLayout;
	EditText mWgtSearchText;
	ImageView mWgtSearchIcon;

	/**
	 * Changed only through updateEditTextState by the search listener classes; the icon runs a
	 * search only in the Search state.
	 */
	private EditTextState mEditTextState = EditTextState.NoLoad;

	final Handler mHandler = new EngineIconUpdater(this);
	final Runnable mUpdateRunnable = new UpdateRunnable();
	private final PeriodicRefreshTask mRefreshTask = new PeriodicRefreshTask(this);
	private final ChannelChangeReceiver mChannelChangeReceiver = new ChannelChangeReceiver(this);
	/**
	 * Both receivers are registered on attach and unregistered on detach. These calls must stay
	 * paired, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private final GoWidgetUpdateReceiver mGoWidgetUpdateReceiver = new GoWidgetUpdateReceiver(this);

	public MxWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mWgtRssLayout = findViewById(R.id.widget_rss_layout);
		mWgtChannelIcon = (ImageView) findViewById(R.id.widget_channel_icon);
		mWgtChannelTitle = (TextView) findViewById(R.id.widget_channel_title);
		mWgtItemTitle = (TextView) findViewById(R.id.widget_item_title);
		mWgtSearchLayout = findViewById(R.id.widget_search_layout);
		mWgtSearchText = (EditText) findViewById(R.id.widget_search_text);
		mWgtSearchIcon = (ImageView) findViewById(R.id.widget_search_icon);

		mWgtRssLayout.setOnClickListener(new HeadlineClickListener());
		mWgtSearchIcon.setOnClickListener(new SearchIconClickListener());
		mWgtSearchText.setOnEditorActionListener(new SearchEditorActionListener(this));
		mWgtSearchText.addTextChangedListener(new SearchTextWatcher(this));
		mWgtRssLayout.setOnLongClickListener(new WidgetLongClickRelayOne(this));
		mWgtSearchLayout.setOnLongClickListener(new WidgetLongClickRelayTwo(this));
		mWgtSearchText.setOnLongClickListener(new WidgetLongClickRelayThree(this));
		mWgtSearchIcon.setOnLongClickListener(new WidgetLongClickRelayFour(this));
	}

	/**
	 * Called by the launcher when it places the widget; the bundle carries the widget's id under
	 * "com.gau.go.golauncherex.widgetid".
	 */
	public void onStart(Bundle bundle) {
		if (bundle != null) {
			// A bundle without the key leaves -1; a null bundle keeps the current id.
			mWidgetId = bundle.getInt("com.gau.go.golauncherex.widgetid", -1);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gau.go.golauncherex.gowidget.channel.loaded");
		filter.addAction("com.gau.go.golauncherex.gowidget.reader.change");
		filter.addAction("com.gau.go.golauncherex.gowidget.reader.updated");
		mContext.registerReceiver(mChannelChangeReceiver, filter);
		mContext.registerReceiver(mGoWidgetUpdateReceiver,
				new IntentFilter("com.gau.go.golauncherex.gowidget.updateview"));
		// Channel setup runs later on the main thread, through the shared handler, while the
		// headline load below runs right away.
		MainThreadHandler.getInstance().post(new ChannelInitTask(this));
		loadReaderItem();
		// mStartTime is static and shared by all widget views. If it is 0, wait is negative and
		// the max gives 0, so the refresh runs at once. If the last refresh was 10 minutes ago,
		// wait is 1,800,000 − 600,000 = 1,200,000 ms, which is 20 minutes.
		long wait = 30 * 60 * 1000 - (System.currentTimeMillis() - mStartTime);
		postDelayed(mRefreshTask, Math.max(0, wait));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending refresh and reload runnables are removed first, so none runs against a detached
		// view.
		removeCallbacks(mRefreshTask);
		removeCallbacks(mUpdateRunnable);
		mContext.unregisterReceiver(mChannelChangeReceiver);
		mContext.unregisterReceiver(mGoWidgetUpdateReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * Shows what the provider holds now and asks the app to refresh the reader; when that ends,
	 * the app's "updateview" broadcast for this widget reloads it.
	 */
	final void updateView(Context context) {
		loadReaderItem();
		Intent intent = new Intent(MxGoWidgetReciever.ACTION_REFRESH);
		intent.setClass(context, MxGoWidgetReciever.class);
		// Sends -1 if the launcher never gave an id in onStart.
		intent.putExtra("com.gau.go.golauncherex.widgetid", mWidgetId);
		context.sendBroadcast(intent);
	}

	/**
	 * Reads the newest item of the first set-up channel (by position) from the provider and shows
	 * it; the headline part is hidden while no channel is set up.
	 */
	final void loadReaderItem() {
		WidgetItemData data = new WidgetItemData();
		LoadResult result = LoadResult.UN_INIT;
		// May return null or an empty cursor; either way result stays UN_INIT.
		Cursor cursor = WidgetDatabase.queryLocalizedSections(mContext);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				result = WidgetDataLoader.loadWidgetData(mContext, cursor, cursor.getCount(), 0, 1, data);
			}
		} catch (Exception e) {
			// Any failure during loading leaves result at UN_INIT, so the headline area is hidden
			// rather than showing partial data.
			DebugLog.error();
		} finally {
			// The loader closes it on most paths, not when no channel is set up.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		if (result == LoadResult.UN_INIT) {
			// mItem is cleared as well, so a later headline tap does nothing.
			mItem = null;
			mWgtRssLayout.setVisibility(View.GONE);
			return;
		}
		mItem = data;
		mWgtRssLayout.setVisibility(View.VISIBLE);
		// An icon id of 0 means no icon. The image is cleared so an earlier channel's icon does
		// not stay on screen.
		if (data.getIconId() != 0) {
			mWgtChannelIcon.setImageResource(data.getIconId());
		} else {
			mWgtChannelIcon.setImageDrawable(null);
		}
		mWgtChannelTitle.setText(data.getChannelTitle());
		// Any result other than NORMAL, once past the UN_INIT check, shows the no-news string in
		// place of a title.
		mWgtItemTitle.setText(result == LoadResult.NORMAL ? data.getItemTitle()
				: mContext.getString(R.string.widget_no_news));
	}

	/**
	 * The icon of the chosen engine. The engine list carries no art, so it is the search icon the
	 * address bar shows too.
	 */
	final Drawable getEngineIconForGoWidget() {
		SearchEngineEntry engine = ChannelManager.getInstance().getCurrent();
		if (engine != null) {
			mWgtSearchIcon.setContentDescription(engine.getName());
		}
		// The drawable is always the same system search icon; only the content description follows
		// the engine.
		return mContext.getResources().getDrawable(android.R.drawable.ic_menu_search);
	}

	final void updateEditTextState(EditTextState state) {
		mEditTextState = state;
	}

	final void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the search box's window token, so only the keyboard opened for this widget is
			// hidden.
			imm.hideSoftInputFromWindow(mWgtSearchText.getWindowToken(), 0);
		}
	}

	/**
	 * Opens the chosen engine's search for the text in a new tab of MxBrowserActivity.
	 */
	final void searchFromWidget(String text) {
		SearchEngineEntry engine = ChannelManager.getInstance().getCurrent();
		if (engine == null) {
			// If no engine is chosen, the list is loaded once and checked again. If it is still
			// null, nothing opens and the typed text stays.
			ChannelManager.getInstance().load(mContext);
			engine = ChannelManager.getInstance().getCurrent();
		}
		if (engine == null) {
			return;
		}
		openInBrowser(engine.getSearchUrl(text));
		// The box is cleared only after a search has been started.
		mWgtSearchText.setText("");
	}

	private void openInBrowser(String url) {
		Intent intent = new Intent("com.mx.garralia.OPEN_IN_NEW", Uri.parse(url));
		intent.setClass(mContext, MxBrowserActivity.class);
		// The context here may not be an activity, and Android needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/** Reloads what the widget shows; the receivers post it. */
	private final class UpdateRunnable implements Runnable {
		@Override
		public void run() {
			loadReaderItem();
		}
	}

	/** The headline opens its channel's news list and counts the item as read. */
	private final class HeadlineClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Null while no channel is set up, in which case the headline is hidden anyway.
			if (mItem == null) {
				return;
			}
			// An item id of 0 means there is nothing to mark; the channel's list still opens.
			if (mItem.getItemId() != 0) {
				WidgetDatabase.markItemRead(mContext, mItem.getItemId(), mItem.getSectionId());
			}
			openInBrowser("mx://news/" + mItem.getSectionId());
		}
	}

	/** With text typed the icon runs the search; with none it puts the cursor in the box. */
	private final class SearchIconClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both conditions are needed: the Search state with an empty box, or text in another
			// state, only focuses the box.
			if (mEditTextState == EditTextState.Search && mWgtSearchText.length() > 0) {
				hideSoftInput();
				searchFromWidget(mWgtSearchText.getText().toString());
			} else {
				mWgtSearchText.requestFocus();
			}
		}
	}
}
