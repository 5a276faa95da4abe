package com.mx.garralia.navigation;

import android.database.Cursor;
import android.view.View;

import com.mx.garralia.statistics.StatisticsManager2;

/**
 * Removes the widget view for source 6 items, then notifies listeners and marks the quick dial
 * data modified. TabletPopupMenu's "open" entry had this listener and now opens the item
 * (OpenClickListener); deleting an add-on tile does the removeWidgetView part.
 */
final class RemoveClickListener implements View.OnClickListener {
	final TabletPopupMenu menu;

	RemoveClickListener(TabletPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View paramView) {
		// Only source 6 items have a widget view to remove.
		boolean app = MxHomeViewTablet10.getItemSource(menu.tabletView,
				menu.position) == 6;
		if (app) {
			Cursor cursor = (Cursor) menu.tabletView.cursorAdapter.getItem(menu.position);
			String url = cursor
					.getString(cursor
							.getColumnIndex("url"));
			MxHomeViewTablet10.removeWidgetView(url);
		}
		menu.tabletView.changeListener.notifyChanged();
        /* report to Statistics */
		StatisticsManager2.getInstance().recordEvent(15, 1);
		QuickDialManager.getInstance().markModified();
	}
}
