package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.statistics.StatisticsManager2;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.CommandItem;
import com.mx.braretro.MxContextMenuCallback;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItemClickListener;
import com.mx.braretro.SkinResourceManager;
import com.mx.garralia.util.DebugLog;

/**
 * Horizontal tab strip: a scrolling group holding the tab row, followed by a fixed-width add
 * button on the right.
 */
public class TabPanel extends LinearLayout implements View.OnClickListener, MxContextMenuCallback, ActionReceiver {

	protected int addButtonWidth = 31;
	public int tabWidth = 90;
	public int tabHeight = 41;
	TabGroup tabGroup;
	LinearLayout addLayout;
	private Handler handler = new TabPanelHandler(this);
	TabPanel$TabWidget tabWidget;
	int tabOverlap;
	protected MxMenuItemClickListener menuItemListener;
	public Context context;
	TabPanelCallback listener;

	public TabPanel(final Context context, MxMenuItemClickListener menuItemListener) {
		super(context);
		this.menuItemListener = menuItemListener;
		this.context = context;
		// The field defaults are replaced here by resource dimensions, so they only matter before
		// this point.
		addButtonWidth = (int) getContext().getResources().getDimension(R.dimen.tab_item_width);
		tabWidth = (int) getContext().getResources().getDimension(R.dimen.new_tab_width);
		tabHeight = (int) getContext().getResources().getDimension(R.dimen.new_tab_height);
		// Horizontal overlap between neighbouring tabs, used by the tab row when measuring and
		// laying out.
		tabOverlap = SkinResourceManager.getInstance().getDefaultDimension();
		tabGroup = (TabGroup) View.inflate(getContext(), R.layout.tab_scroll_view, null);
		tabWidget = new TabPanel$TabWidget(this, getContext());
		tabWidget.setTabSelectListener(new TabSelectCallback(this));
		tabGroup.addView(tabWidget);
		addLayout = (LinearLayout) View.inflate(getContext(), R.layout.new_tab_add_btn_layout, null);
		View addImage = addLayout.findViewById(R.id.add_icon);
		addImage.setOnClickListener(this);
		addView(tabGroup);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		addView(addLayout, params);
		// Must run after addLayout and tabWidget exist, because refreshSkin reads both.
		this.refreshSkin();
		NetworkUtils.register(this);
		// Skin changes arrive through onReceiveAction and restyle the strip and every tab.
		ActionBroadcastManager.getInstance().registerListener("com.mx.action.skin.changed", this);

	}

	/**
	 * Inserts a tab view at index. A nonzero index is selected through the handler rather than
	 * directly, so selection waits until the message is handled.
	 */
	public final void addTab(String title, boolean switchTo, int index) {
		String message = "addItem(); title=" + title + "; index=" + index;
		DebugLog.info();
		final TabData item = new TabData(this, title);
		final View vg = View.inflate(item.panel.getContext(), R.layout.new_tab_item, null);
		TextView tv = (TextView) vg.findViewById(R.id.tab_text);

		tv.setText(item.title);
		tabWidget.addView(vg, index);

		if (switchTo) {
			if (index == 0) {
				tabWidget.selectTabAndScroll(index);
			} else {
				handler.obtainMessage(256, index, -1).sendToTarget();
			}
		} else {
			tabWidget.scrollToTab(tabWidget.getSelectedTab());
		}
	}

	public final void addTab(String title, boolean switchTo) {
		// Appends the tab after all existing tabs.
		addTab(title, switchTo, tabWidget.getChildCount());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int w = resolveSize(0, widthMeasureSpec);
		int h = resolveSize(0, heightMeasureSpec);

		// Width left for the tab group after the add button and horizontal padding are taken out.
		int tabWidth = w - addButtonWidth - getPaddingLeft() - getPaddingRight();
		
		// This is a raw pixel count, not a MeasureSpec, yet it is passed to tabGroup.measure as
		// the height spec.
		int heightSpec = h - getPaddingTop();
		
		String message = "++++++++++onMeasure top: " + getPaddingTop();
		DebugLog.debug();

		if (tabGroup != null) {
			int widthSpec = MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY);
			tabGroup.measure(widthSpec, heightSpec);
		}
		if (addLayout != null) {
			// Reading the group's width here assumes tabGroup is non-null whenever addLayout is.
			int tabGroupWidth = tabGroup.getMeasuredWidth();
			int addWidthSpec = w - tabGroupWidth - getPaddingLeft() - getPaddingRight();
			int widthSpec = MeasureSpec.makeMeasureSpec(addButtonWidth, MeasureSpec.EXACTLY);

			// Wraps the raw height as an EXACTLY spec so the add button fills the strip's height
			// minus the top padding.
			int heightSpecAdd = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);

			addLayout.measure(widthSpec, heightSpecAdd);
		}

		this.setMeasuredDimension(w, h);
	}

	// Tab Events
	public final void setCurrentTab(int index) {
		tabWidget.selectTab(index);
	}

	public final void selectTab(int index) {
		tabWidget.selectTab(index);
	}

	public final void removeTab(int index) {
		DebugLog.debug();
		// The removal is ignored if the listener's canCloseTab refuses it.
		tabWidget.removeTab2(index);
	}

	public final int getCurrentTab() {
		return tabWidget.getSelectedIndex();
	}

	public final void setTabListener(TabPanelCallback l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// A click on the add icon only notifies the listener; creating the tab is left to it.
		if (listener != null)
			listener.onPanelShown();
	}

	public final void removeAllTabs() {
		tabWidget.removeAllViews();
	}

	public final int getTabCount() {
		return tabWidget.getChildCount();
	}

	public final void setTabTitle2(String title, int tabIndex) {
		String message = "setTabTitle(\"" + title + "\", \"" + tabIndex + "\")";
		DebugLog.info();
		final View tab = tabWidget.getTabView(tabIndex);

		if (tab != null) {
			final TextView tv = (TextView) tab.findViewById(R.id.tab_text);

			String change = "setTabTitle(); " + tv.getText() + " => " + title;
			DebugLog.info();

			// Any title change also resets the text color to the standard tab color.
			tv.setTextColor(getResources().getColor(R.color.new_tab_text_color));
			tv.setText(title);
		}
	}

	public final void setTabTitle3(String title) {
		this.setTabTitle2(title, tabWidget.getSelectedIndex());
	}

	/**
	 * Reapplies skin drawables to the strip, the add button and the TextView children of each tab.
	 * Every tab view is assumed to be a RelativeLayout, and the cast fails otherwise.
	 */
	private void refreshSkin() {
		Drawable drawable = SkinResourceManager.getInstance().getDrawable2(R.drawable.new_tab_bg);
		this.setBackgroundDrawable(drawable);
		View v = addLayout.findViewById(R.id.add_icon);
		Drawable drawable2 = SkinResourceManager.getInstance().getDrawable2(R.drawable.new_tab_add_btn_bg);
		v.setBackgroundDrawable(drawable2);
		final int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			RelativeLayout rl = (RelativeLayout) RelativeLayout.class.cast(tabWidget.getChildAt(i));

			int count1 = rl.getChildCount();
			for (int j = 0; j < count1; j++) {
				if (rl.getChildAt(j) instanceof TextView) {
					Drawable d = SkinResourceManager.getInstance().getDrawable2(R.drawable.new_tab_bg2);
					rl.getChildAt(j).setBackgroundDrawable(d);
				}
			}

		}
	}

	@Override
	public void onReceiveAction(Context context, Intent data) {
		if (data.getAction().equals("com.mx.action.skin.changed")) {
			refreshSkin();
			DebugLog.verbose();
		}
	}

	@Override
	public boolean onCreateMxContextMenu(MxListPopup menu, View v, ContextMenuInfo menuInfo) {
		// The edit menu is only filled for the panel itself, yet true is returned for every view.
		if (v instanceof TabPanel) {
			MxMenuInflater inflater = new MxMenuInflater(context);
			inflater.inflate(R.menu.edit, menu);
			AddonUtils.fillMenu(menu, "c_menu_tab");
		}

		return true;
	}

	@Override
	public void onMxMenuItemClick(CommandItem item, ContextMenuInfo menuInfo) {
		menuItemListener.onMxMenuItemClick(item, menuInfo);
		// Each menu click is forwarded first and then recorded as statistics event 7 with the item
		// id.
		StatisticsManager2.getInstance().recordEvent(7, item.getCommandId());
	}

}
