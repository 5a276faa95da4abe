/*
 * Horizontal browser tab strip. A TabGroup scroll container holds a TabWidget whose children are
 * the tab views, and an add button sits beside it. TabPanel's public methods delegate to
 * TabWidget. TabWidget keeps selectedIndex, asks the TabPanelCallback before closing a tab and
 * tells it when the selection changes. It also lays tabs out overlapping by tabOverlap and draws
 * the selected one last. Skin-change broadcasts re-apply backgrounds. A new tab selected at a
 * non-zero index is selected later, through a message to the panel's handler.
 */
package com.mx.garralia.baseui;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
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

public class TabPanel extends LinearLayout implements View.OnClickListener, MxContextMenuCallback, ActionReceiver {

	/**
	 * These three defaults are replaced by resource dimensions in the constructor.
	 */
	protected int addButtonWidth = 31;
	public int tabWidth = 90;
	public int tabHeight = 41;
	TabGroup tabGroup;
	LinearLayout addLayout;
	/**
	 * Built during field initialisation, so it exists before the constructor body. addTab posts
	 * its deferred selection message here.
	 */
	private Handler handler = new TabPanelHandler(this);
	TabWidget tabWidget;
	/**
	 * Pixels by which each tab overlaps its left neighbour. Used by TabWidget's measure and
	 * layout.
	 */
	int tabOverlap;
	protected MxMenuItemClickListener menuItemListener;
	public Context context;
	TabPanelCallback listener;

	public TabPanel(final Context context, MxMenuItemClickListener menuItemListener) {
		super(context);
		this.menuItemListener = menuItemListener;
		this.context = context;
		addButtonWidth = (int) getContext().getResources().getDimension(R.dimen.tab_item_width);
		tabWidth = (int) getContext().getResources().getDimension(R.dimen.new_tab_width);
		tabHeight = (int) getContext().getResources().getDimension(R.dimen.new_tab_height);
		tabOverlap = SkinResourceManager.getInstance().getDefaultDimension();
		// Order matters: tabWidget and addLayout must exist before refreshSkin runs at the end,
		// because it dereferences both.
		tabGroup = (TabGroup) View.inflate(getContext(), R.layout.tab_scroll_view, null);
		tabWidget = new TabWidget(this, getContext());
		tabWidget.setTabSelectListener(new TabSwitchListener(this));
		tabGroup.addView(tabWidget);
		addLayout = (LinearLayout) View.inflate(getContext(), R.layout.new_tab_add_btn_layout, null);
		View addImage = addLayout.findViewById(R.id.add_icon);
		addImage.setOnClickListener(this);
		addView(tabGroup);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		// Weight 1 gives the add-button layout any width left over in this LinearLayout.
		addView(addLayout, params);
		this.refreshSkin();
		NetworkUtils.register(this);
		ActionBroadcastManager.getInstance().registerListener("com.mx.action.skin.changed", this);

	}

	/**
	 * Inserts a tab view at index with the given title. With switchTo, index 0 is selected and
	 * scrolled at once, while any other index posts what=256, arg1=index to the handler. Without
	 * switchTo, the view only scrolls back to the tab already selected.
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
		} else if (tabWidget.getSelectedTab() != null) {
			tabWidget.scrollToTab(tabWidget.getSelectedTab());
		}
	}

	public final void addTab(String title, boolean switchTo) {
		// Appends at the end, because the child count is the next free index.
		addTab(title, switchTo, tabWidget.getChildCount());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// resolveSize with 0 yields the spec size only for EXACTLY, and 0 for AT_MOST or
		// UNSPECIFIED. The panel therefore relies on an exact size from its parent.
		int w = resolveSize(0, widthMeasureSpec);
		int h = resolveSize(0, heightMeasureSpec);

		// Tab area width is what remains after the add button and horizontal padding. Example:
		// exact width 480, add button 40, no padding gives 440.
		int tabWidth = w - addButtonWidth - getPaddingLeft() - getPaddingRight();
		
		int heightSpec = h - getPaddingTop();
		
		String message = "++++++++++onMeasure top: " + getPaddingTop();
		DebugLog.debug();

		if (tabGroup != null) {
			int widthSpec = MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY);
			tabGroup.measure(widthSpec, heightSpec);
		}
		if (addLayout != null) {
			int tabGroupWidth = tabGroup.getMeasuredWidth();
			int widthSpec = MeasureSpec.makeMeasureSpec(addButtonWidth, MeasureSpec.EXACTLY);

			// The add layout always gets exactly addButtonWidth by the remaining height.
			int heightSpecAdd = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);

			addLayout.measure(widthSpec, heightSpecAdd);
		}

		this.setMeasuredDimension(w, h);
	}

	// Tab Events
	public final void setCurrentTab(int index) {
		// Selects and scrolls. TabWidget ignores an out-of-range index.
		tabWidget.selectTab(index);
	}

	public final void selectTab(int index) {
		tabWidget.selectTab(index);
	}

	/**
	 * The callback may refuse the close, in which case nothing changes.
	 */
	public final void removeTab(int index) {
		DebugLog.debug();
		tabWidget.removeTab(index);
	}

	public final int getCurrentTab() {
		return tabWidget.getSelectedIndex();
	}

	public final void setTabListener(TabPanelCallback l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onNewTabClicked();
	}

	/**
	 * Removes every tab view directly: canCloseTab is not consulted and selectedIndex keeps its
	 * old value.
	 */
	public final void removeAllTabs() {
		tabWidget.removeAllViews();
	}

	public final int getTabCount() {
		return tabWidget.getChildCount();
	}

	/**
	 * Does nothing when tabIndex is out of range, because getTabView then returns null. It also
	 * resets the title colour to new_tab_text_color.
	 */
	public final void setTabTitle(String title, int tabIndex) {
		String message = "setTabTitle(\"" + title + "\", \"" + tabIndex + "\")";
		DebugLog.info();
		final View tab = tabWidget.getTabView(tabIndex);

		if (tab != null) {
			final TextView tv = (TextView) tab.findViewById(R.id.tab_text);

			String change = "setTabTitle(); " + tv.getText() + " => " + title;
			DebugLog.info();

			tv.setTextColor(getResources().getColor(R.color.new_tab_text_color));
			tv.setText(title);
		}
	}

	public final void setTabTitle(String title) {
		this.setTabTitle(title, tabWidget.getSelectedIndex());
	}

	/**
	 * Reapplies skinned backgrounds to the panel, the add icon and every TextView child of each
	 * tab. Every tab child must be a RelativeLayout, otherwise Class.cast throws
	 * ClassCastException.
	 */
	private void refreshSkin() {
		Drawable drawable = SkinResourceManager.getInstance().getDrawable(R.drawable.new_tab_bg);
		this.setBackgroundDrawable(drawable);
		View v = addLayout.findViewById(R.id.add_icon);
		Drawable drawable2 = SkinResourceManager.getInstance().getDrawable(R.drawable.new_tab_add_btn_bg);
		v.setBackgroundDrawable(drawable2);
		final int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			RelativeLayout rl = RelativeLayout.class.cast(tabWidget.getChildAt(i));

			int count1 = rl.getChildCount();
			for (int j = 0; j < count1; j++) {
				if (rl.getChildAt(j) instanceof TextView) {
					Drawable d = SkinResourceManager.getInstance().getDrawable(R.drawable.new_tab_bg2);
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
		// Only a TabPanel anchor gets the tab context menu plus addon entries. True is returned
		// either way.
		if (v instanceof TabPanel) {
			MxMenuInflater inflater = new MxMenuInflater(context);
			inflater.inflate(R.xml.tab_contextmenu, menu);
			AddonUtils.fillMenu(menu, "c_menu_tab");
		}

		return true;
	}

	@Override
	public void onMxMenuItemClick(CommandItem item, ContextMenuInfo menuInfo) {
		// Forwards to the owner's listener first, then records statistics event category 7 with
		// the command id.
		menuItemListener.onMxMenuItemClick(item, menuInfo);
		StatisticsManager2.getInstance().recordEvent(7, item.getCommandId());
	}

	/**
	 * Row of tab views whose selected position is selectedIndex. Tabs are measured to a fixed
	 * size, laid out overlapping, and drawn so the selected one is on top.
	 */
	public static class TabWidget extends LinearLayout {
		final TabPanel panel;
		/**
		 * Position of the selected tab; set to -1 when the last tab is removed.
		 */
		int selectedIndex = 0;
		private boolean transitionEnabled;
		protected boolean needsLayout;

		TabIndexCallback tabSelectListener;
		private View.OnClickListener tabClickListener = new TabClickListener(this);

		private View.OnLongClickListener tabLongClickListener = new TabLongClickListener(this);

		// Position of the given tab among the children, or -1 if it is not one of them
		int indexOfTab(View view) {
			for (int i = 0; i < getChildCount(); i++) {
				// View does not override equals, so this compares identity.
				if (getChildAt(i).equals(view)) {
					return i;
				}
			}
			return -1;
		}

		public TabWidget(TabPanel panel, Context context) {
			super(context);
			this.panel = panel;
		
			setOrientation(LinearLayout.HORIZONTAL);
			setFocusable(false);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			this.needsLayout = true;
			super.onSizeChanged(w, h, oldw, oldh);
		}

		final void setTabSelectListener(TabIndexCallback listener) {
			this.tabSelectListener = listener;
		}

		public final void selectTab(int index) {
			setCurrentTab(index, true);
		}

		/**
		 * Ignores indices outside the children. It deselects the old tab, notifies the callback
		 * only when the index really changes, then selects, optionally scrolls and redraws.
		 * Example: selectedIndex 2 and tabIndex 2 reselect tab 2 with no callback.
		 */
		public final void setCurrentTab(int tabIndex, boolean scroll) {
			String tag = "setCurrentTab: index: " + tabIndex;
			DebugLog.debug();
			if (tabIndex < 0 || tabIndex >= getChildCount())
				return;

			// The old index may be -1 or past the end after a removal, so it is null-checked.
			if (getChildAt(selectedIndex) != null) 
			getChildAt(selectedIndex).setSelected(false);

			// The listener hears onTabChanged with the newly selected index, and only when the
			// selection actually changes.
			if (tabIndex != selectedIndex) {
				if (panel.listener != null) {
					panel.listener.onTabChanged(tabIndex);
				}
			}

			selectedIndex = tabIndex;

			// current tab
			final View tab = getChildAt(selectedIndex);
			tab.setSelected(true);

			this.needsLayout = true;

			if (scroll) {
				scrollToTab(tab);
			}
		
			// The redraw lets dispatchDraw paint the newly selected tab on top.
			panel.tabWidget.invalidate();
		}

		public final void selectTabAndScroll(int index) {
			setCurrentTab(index, true);
		}

		/**
		 * After a permitted close, the tab now at the closed position becomes selected, clamped to
		 * the last tab. Example: three tabs with 2 selected; closing 2 leaves two tabs, so nextTab
		 * 2 is clamped to 1. setCurrentTab(1, false) then finds no child at 2 to deselect and
		 * reports onTabChanged(1).
		 */
		public final void removeTab(int tabIndex) {
			int nextTab = tabIndex;
			if (nextTab < 0) {
				nextTab = 0;
			}

			String tag = "TabPanel removeTab is working" + "nextTab" + nextTab + "  tabIndex" + tabIndex;
			DebugLog.debug();
		
 
			// With no callback set, the tab closes without asking.
			if (panel.listener == null || panel.listener.canCloseTab(tabIndex)) {
				DebugLog.debug();
				// The removed view is tagged with a TabItem holding the closed and next indices
				// before it leaves the widget.
				getChildAt(tabIndex).setTag(new TabItem(this, tabIndex, nextTab));
				removeViewAt(tabIndex);
				// Closing a tab left of the selected one moves the selected index down so it still
				// points at the same view.
				if (tabIndex < selectedIndex) {
					selectedIndex--;
				}

				final int count = getChildCount();
				if (count > 0) {
					if (nextTab >= count) {
						nextTab = count - 1;
					}
					tag = "removeTab(); next active index=" + nextTab + " tabCount: " + count + " tabIndex: " + tabIndex;
					DebugLog.debug();
					// No scroll here, unlike selectTab.
					setCurrentTab(nextTab, false);
				} else {
					selectedIndex = -1;
				}
			}
		}

		public final int getSelectedIndex() {
			return selectedIndex;
		}

		public final View getTabView(int tabIndex) {
			return getChildAt(tabIndex);
		}

		public final View getSelectedTab() {
			if (selectedIndex < 0 && selectedIndex >= getChildCount()) {
				throw new IllegalStateException("invalid selected index :" + selectedIndex);
			}
			// ViewGroup.getChildAt returns null for an index outside the children, including -1.
			return getChildAt(selectedIndex);
		}

		/**
		 * Compares the tab's window x position with the TabGroup's window bounds and scrolls by at
		 * most one tabWidth per call. Example: group at x 0 with width 400, tabWidth 90, tab at x
		 * 350; only 50 pixels remain, so it scrolls by +90. A tab starting left of x 0 scrolls by
		 * -90.
		 */
		public final void scrollToTab(View tab) {
			DebugLog.debug();
			Rect selectTabRect = new Rect();
			tab.getGlobalVisibleRect(selectTabRect);

			int[] tabLoc = new int[2];
			tab.getLocationInWindow(tabLoc);

			int tabX = tabLoc[0];
			String tag = "selectTabRect: left: " + selectTabRect.left + "  right: " + selectTabRect.right + " window.x: " + tabLoc[0];
			DebugLog.debug();

			int[] groupLoc = new int[2];
			panel.tabGroup.getLocationInWindow(groupLoc);
			int gx = groupLoc[0];
			int right = panel.tabGroup.getWidth() + groupLoc[0];
			tag = "mTabGroup: left: " + gx + "  right: " + right;
			DebugLog.debug();
			if (tabX < gx) {
				int offsetX = panel.tabWidth;
				int offsetY = panel.tabGroup.getHeight() + panel.tabGroup.getPaddingTop();
				panel.tabGroup.setSmoothScrollingEnabled(true);
				panel.tabGroup.smoothScrollBy(-offsetX, offsetY);
			} else if (right - tabX < panel.tabWidth) {
				int offsetX = panel.tabWidth;
				int offsetY = panel.tabGroup.getHeight() + panel.tabGroup.getPaddingTop();
				panel.tabGroup.setSmoothScrollingEnabled(true);
				panel.tabGroup.smoothScrollBy(offsetX, offsetY);
			}

		}

		@Override
		public void addView(View child, int index) {
			// Tabs without layout params get exactly tabWidth by tabHeight with weight 1 and no
			// margins.
			if (child.getLayoutParams() == null) {
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(panel.tabWidth, panel.tabHeight, 1.0f);
				lp.setMargins(0, 0, 0, 0);
				child.setLayoutParams(lp);
			}

			// The layout transition is installed once, when a tab is inserted at index 1 on SDK 11
			// or later, the level that introduced LayoutTransition. New tabs slide y from
			// tabHeight to 0. Removed tabs slide from 0 to tabHeight over 150 ms, and the
			// neighbours' shift starts after 100 ms.
			if( index == 1 && AppConfig.sdkVersion >= 11 && !transitionEnabled) {
				DebugLog.debug();
				transitionEnabled = true;
				LayoutTransition lt = new LayoutTransition();
				ObjectAnimator addAnim = ObjectAnimator.ofFloat(this, "y", panel.tabHeight, 0);
				ObjectAnimator delAnim = ObjectAnimator.ofFloat(this, "y", 0, panel.tabHeight);

				lt.setDuration(LayoutTransition.CHANGE_APPEARING, 0);
				lt.setStartDelay(LayoutTransition.APPEARING, 0);
				lt.setDuration(LayoutTransition.DISAPPEARING, 150);
				lt.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 100);

				lt.setAnimator(LayoutTransition.APPEARING, addAnim);
				addAnim.addListener(new TabWidgetShowAnimListener(this));
				lt.getAnimator(LayoutTransition.CHANGE_APPEARING).addListener(new TabScrollAnimListener(this));
				lt.setAnimator(LayoutTransition.DISAPPEARING, delAnim);
				setLayoutTransition(lt);
			}

			// Click and long-click listeners are attached after super.addView, so every inserted
			// tab routes them through this widget.
			child.setClickable(true);

			super.addView(child, index);

			child.setOnClickListener(tabClickListener);
			child.setOnLongClickListener(tabLongClickListener);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// After the normal measure, each tab is measured again at exactly tabWidth by
			// tabHeight, whatever its params say.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			final int width = this.getMeasuredWidth();
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);
				int wSpec = MeasureSpec.makeMeasureSpec(panel.tabWidth, MeasureSpec.EXACTLY);
				int hSpec = MeasureSpec.makeMeasureSpec(panel.tabHeight, MeasureSpec.EXACTLY);
				child.measure(wSpec, hSpec);

				String key = "###child width" + child.getWidth();
				DebugLog.debug();
			}

			// neighbouring tabs overlap each other
			int tabWidth = width - panel.tabOverlap * (count - 1);

			// Example: measured width 360 with four tabs and overlap 10 gives 360 - 10 * 3 = 330.
			this.setMeasuredDimension(tabWidth, getMeasuredHeight());
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int childTop = 0;

			int childSpace = getHeight() - getPaddingTop() - getPaddingBottom();
			final int count = getChildCount();
			int lastRight = getPaddingLeft();

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				int h = child.getMeasuredHeight();
				int w = child.getMeasuredWidth();
				LayoutParams params = (LayoutParams) (child.getLayoutParams());

				childTop = (childSpace - h) / 2 + getPaddingTop() + params.topMargin - params.bottomMargin;

				String key = "childSpace :" + childSpace + "  childHeight: " + h + " marginTop: " + params.topMargin + "  marginBottom: " + params.bottomMargin + "  paddingTop: " + getPaddingTop() + "  paddingLeft: " + getPaddingLeft();
				DebugLog.debug();

				child.layout(lastRight + params.leftMargin, childTop, lastRight + params.leftMargin + w, childTop + h);

				lastRight += params.leftMargin + w + params.rightMargin - panel.tabOverlap;

			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);

			// super has already drawn every child once. Drawing them again from last to first
			// makes each tab paint over its right-hand neighbour where they overlap.
			for (int i = this.getChildCount() - 1; i >= 0; i--) {
				drawChild(canvas, getChildAt(i), getDrawingTime());
			}
			// the selected tab is drawn last so it stays on top
			if (getChildAt(selectedIndex) != null) {
				drawChild(canvas, getChildAt(selectedIndex), getDrawingTime());
			}
		}

	}

}
