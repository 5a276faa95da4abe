/*
 * Per-tab state for a TabWidget: its index and position, with selected starting as false.
 */
package com.mx.garralia.baseui;

final class TabItem {

	public TabItem(TabPanel.TabWidget parent, final int index, final int pos) {
		this.widget = parent;
		this.index = -1;
		this.index = index;
		this.selected = false;
		this.position = pos;
	}

	final TabPanel.TabWidget widget;
	public int index;
	public boolean selected;
	public int position;
}
