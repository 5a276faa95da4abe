/*
 * Index callback that selects the given tab on the panel's widget and scrolls to it.
 */
package com.mx.garralia.baseui;

final class TabSwitchListener implements TabIndexCallback {

	TabSwitchListener(TabPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onTabIndexChanged(int index) {
		this.panel.tabWidget.selectTabAndScroll(index);
	}

	final TabPanel panel;
}
