/*
 * Long-click handler that opens the MxListView context menu and consumes the event by returning
 * true.
 */
package com.mx.braretro;

import android.view.View;

final class MxListViewLongClickListener implements View.OnLongClickListener {
	final MxListView listView;

	MxListViewLongClickListener(MxListView listView) {
		this.listView = listView;
	}

	public boolean onLongClick(View view) {
		listView.showContextMenu();
		return true;
	}
}
