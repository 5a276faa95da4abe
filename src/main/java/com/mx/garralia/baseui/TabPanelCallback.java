package com.mx.garralia.baseui;

/**
 * Callbacks for the tab strip's events: its add button, and taps and long presses on its tabs.
 */
public interface TabPanelCallback {

	public void onNewTabClicked();

	public void onTabLongClicked();

	public boolean canCloseTab(int index);

	public void onTabChanged(int index);

	public void onTabReselected(int index);
}
