/*
 * Long-press handler that reports a long click to the panel listener only when the pressed view is
 * the selected tab, and then consumes the event; otherwise it returns false so normal handling
 * continues.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class TabLongClickListener implements View.OnLongClickListener {

	TabLongClickListener(TabPanel.TabWidget widget) {
		this.widget = widget;
	}

	@Override
	public final boolean onLongClick(View v) {
		if (widget.panel.listener != null) {
			widget.getSelectedIndex();
			final View selectedTab = widget.panel.tabWidget.getSelectedTab();
			if (selectedTab != null && selectedTab == v) {
				widget.panel.listener.onTabLongClicked();
				return true;
			}
		}
		return false;
	}

	final TabPanel.TabWidget widget;
}
