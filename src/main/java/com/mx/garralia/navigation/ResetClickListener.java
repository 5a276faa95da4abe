/*
 * The tablet popup's delete action removes the item at the menu's position, notifies the change
 * listener, then marks the quick dial data modified.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final TabletPopupMenu menu;

	ResetClickListener(TabletPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View paramView) {

		MxHomeViewTablet10.removeItem(menu.tabletView, menu.position);
		menu.tabletView.changeListener.notifyChanged();
		QuickDialManager.getInstance().markModified();
	}
}
