/*
 * Closes the menu, then replays a tap on the tile through performItemClick when the tile is on
 * screen. Otherwise it reads the row's url and opens it as an add-on.
 */
package com.mx.garralia.navigation;

import android.view.View;

/**
 * The popup menu's "open" entry (shown for add-on tiles): opens the item at the menu's position
 * as a tap on its tile would, then closes the menu.
 */
final class OpenClickListener implements View.OnClickListener {
	final TabletPopupMenu menu;

	OpenClickListener(TabletPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View paramView) {
		DragGridViewTablet10 grid = menu.tabletView.gridView;
		grid.dismissPopup();
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted; a tile scrolled off screen gives null.
		View tile = grid.getChildAt(menu.position - grid.getFirstVisiblePosition());
		if (tile instanceof MxHomeViewTablet10.QuickDialItemView) {
			// TabletItemClickListener: the same routing and statistics as a tap.
			grid.performItemClick(tile, menu.position, grid.getItemIdAtPosition(menu.position));
		} else {
			String url = MxHomeViewTablet10.getItemUrl(menu.tabletView, menu.position);
			// A null url means the menu position is the "add" tile or beyond, and nothing opens.
			if (url != null) {
				MxHomeViewTablet10.openApp(menu.tabletView, url);
			}
		}
	}
}
