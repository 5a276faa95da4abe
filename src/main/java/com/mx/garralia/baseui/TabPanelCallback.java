package com.mx.garralia.baseui;

/**
 * Callbacks for tab panel visibility and for tab events.
 */
public interface TabPanelCallback {

	public void onPanelShown();

	public void onPanelHidden();

	public boolean canCloseTab(int index);

	public void onTabClosed(int index);

	public void onTabSelected(int index);
}
