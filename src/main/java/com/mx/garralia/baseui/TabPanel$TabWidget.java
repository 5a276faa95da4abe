package com.mx.garralia.baseui;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.mx.garralia.AppConfig;
import com.mx.garralia.util.DebugLog;

/**
 * The row of tab views. Neighbours overlap by panel.tabOverlap, and the selected tab is drawn on
 * top of the others.
 */
public class TabPanel$TabWidget extends LinearLayout {
	final TabPanel panel;
	int selectedIndex = 0;
	private boolean transitionEnabled;
	protected boolean needsLayout;

	TabIndexCallback tabSelectListener;
	private View.OnClickListener tabClickListener = new TabClickListener(this);

	private View.OnLongClickListener tabLongClickListener = new TabLongClickListener(this);

	// Position of the given tab among the children, or -1 if it is not one of them
	int indexOfTab(View view) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).equals(view)) {
				return i;
			}
		}
		return -1;
	}

	public TabPanel$TabWidget(TabPanel panel, Context context) {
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

	public final void setCurrentTab(int tabIndex, boolean scroll) {
		String tag = "setCurrentTab: index: " + tabIndex;
		DebugLog.debug();
		// Out-of-range indices are ignored and leave the selection unchanged.
		if (tabIndex < 0 || tabIndex >= getChildCount())
			return;

		if (getChildAt(selectedIndex) != null) 
		getChildAt(selectedIndex).setSelected(false);

		// The listener hears onTabClosed with the newly selected index, and only when the
		// selection actually changes.
		if (tabIndex != selectedIndex) {
			if (panel.listener != null) {
				panel.listener.onTabClosed(tabIndex);
			}
		}

		selectedIndex = tabIndex;

		// current tab
		final View tab = getChildAt(selectedIndex);
		tab.setSelected(true);

		// needsLayout is set here and in onSizeChanged but is never read in this class.
		this.needsLayout = true;

		if (scroll) {
			scrollToTab(tab);
		}
		
		panel.tabWidget.invalidate();
	}

	public final void selectTabAndScroll(int index) {
		setCurrentTab(index, true);
	}

	/**
	 * Removes the tab at tabIndex and selects the tab that takes its place. If the last tab was
	 * removed, the selection moves to the new last tab; if none are left, selectedIndex becomes
	 * -1.
	 */
	public final void removeTab2(int tabIndex) {
		int nextTab = tabIndex;
		if (nextTab < 0) {
			nextTab = 0;
		}

		String tag = "TabPanel removeTab is working" + "nextTab" + nextTab + "  tabIndex" + tabIndex;
		DebugLog.debug();
		
 
		if (panel.listener == null || panel.listener.canCloseTab(tabIndex)) {
			DebugLog.debug();
			// The tag is set just before the view is detached, so the removal animation listeners
			// can find it.
			getChildAt(tabIndex).setTag(new TabItem(this, tabIndex, nextTab));
			removeViewAt(tabIndex);

			final int count = getChildCount();
			if (count > 0) {
				if (nextTab >= count) {
					nextTab = count - 1;
				}
				tag = "removeTab(); next active index=" + nextTab + " tabCount: " + count + " tabIndex: " + tabIndex;
				DebugLog.debug();
				// No scrolling here, so removing a tab never moves the strip.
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
		// This condition can never be true, so no exception is thrown and a -1 index returns null.
		if (selectedIndex < 0 && selectedIndex >= getChildCount()) {
			throw new IllegalStateException("invalid selected index :" + selectedIndex);
		}
		return getChildAt(selectedIndex);
	}

	/**
	 * Scrolls by exactly one tab width toward a tab that starts left of the group or ends less
	 * than one tab width from its right edge. It does not ensure the tab becomes fully visible.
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
		if (child.getLayoutParams() == null) {
			// Tabs without layout params get the panel's tab size with weight 1.
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(panel.tabWidth, panel.tabHeight, 1.0f);
			lp.setMargins(0, 0, 0, 0);
			child.setLayoutParams(lp);
		}

		// The layout transition is installed once, on adding the second tab, and only on API 11
		// and later, where LayoutTransition exists. New tabs slide up from tabHeight to 0 and
		// removed ones slide down over 150 ms.
		if( index == 1 && AppConfig.SDK_VERSION >= 11 && !transitionEnabled) {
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
			addAnim.addListener(new AppearAnimatorListener(this));
			lt.getAnimator(LayoutTransition.CHANGE_APPEARING).addListener(new ChangeAppearAnimatorListener(this));
			lt.setAnimator(LayoutTransition.DISAPPEARING, delAnim);
			setLayoutTransition(lt);
		}

		child.setClickable(true);

		super.addView(child, index);

		// Listeners are attached after insertion, so every tab added through here gets them.
		child.setOnClickListener(tabClickListener);
		child.setOnLongClickListener(tabLongClickListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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

			// Centres each child vertically within the padded height, then shifts it by topMargin
			// minus bottomMargin.
			childTop = (childSpace - h) / 2 + getPaddingTop() + params.topMargin - params.bottomMargin;

			String key = "childSpace :" + childSpace + "  childHeight: " + h + " marginTop: " + params.topMargin + "  marginBottom: " + params.bottomMargin + "  paddingTop: " + getPaddingTop() + "  paddingLeft: " + getPaddingLeft();
			DebugLog.debug();

			child.layout(lastRight + params.leftMargin, childTop, lastRight + params.leftMargin + w, childTop + h);

			// Each next tab starts tabOverlap pixels before this one ends.
			lastRight += params.leftMargin + w + params.rightMargin - panel.tabOverlap;

		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Children are drawn a second time from last to first, on top of the normal pass, so
		// earlier tabs end up above later ones.
		for (int i = this.getChildCount() - 1; i >= 0; i--) {
			drawChild(canvas, getChildAt(i), getDrawingTime());
		}
		// the selected tab is drawn last so it stays on top
		drawChild(canvas, getChildAt(selectedIndex), getDrawingTime());
	}

}
