/*
 * Opens the add/edit activity with the edit action for the tablet item under the popup menu.
 * Title, url and _id are copied from the cursor row at the menu's position into the intent. It
 * then notifies the tablet view's change listener and records statistics event 15.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.mx.garralia.statistics.StatisticsManager2;

final class EditClickListener implements View.OnClickListener {
	final TabletPopupMenu menu;

	EditClickListener(TabletPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View paramView) {
		Cursor cursor = (Cursor) menu.tabletView.cursorAdapter
				.getItem(this.menu.position);
		Intent editIntent = new Intent(menu.tabletView.getContext(),
				QuickDialAddActivity.class);
		editIntent.putExtra(
				"title",
				cursor.getString(cursor
						.getColumnIndex("title")));
		editIntent.putExtra("url", cursor.getString(cursor
				.getColumnIndex("url")));
		editIntent.putExtra("id", cursor.getInt(cursor
				.getColumnIndex("_id")));
		editIntent.setAction("com.mx.quickdial.EDIT_QUICKDIAL");
		menu.tabletView.getContext().startActivity(editIntent);
		menu.tabletView.changeListener.notifyChanged();
        /* report to Statistics */
		StatisticsManager2.getInstance().recordEvent(15, 1);
	}
}
