/*
 * Tab click handler: tapping the tab that is already selected reports a reselect to the panel
 * listener and records a statistics event, while tapping another tab passes its index to the
 * widget's select listener, if one is set.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.statistics.StatisticsManager2;

final class TabClickListener implements View.OnClickListener {

	TabClickListener(TabPanel.TabWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onClick(View v) {
		final int index = widget.indexOfTab(v);
		if (widget.selectedIndex == index) {
			widget.panel.listener.onTabReselected(index);
			StatisticsManager2.getInstance().recordEvent(1, 1);
		} else if (widget.tabSelectListener != null) {
			widget.tabSelectListener.onTabIndexChanged(index);
		}
	}

	final TabPanel.TabWidget widget;
}
