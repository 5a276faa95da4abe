/*
 * Popup list that hands each selected item to the owning panel's handleMenuItem and then records a
 * fixed statistics event for the selection.
 */
package com.mx.garralia.baseui;

import android.view.ViewGroup;

import com.mx.braretro.CommandItem;
import com.mx.braretro.MxListPopup;
import com.mx.garralia.statistics.StatisticsManager2;

final class AddressMenuItemListener extends MxListPopup {

	AddressMenuItemListener(AddressPanel owner, ViewGroup parent, int anim) {
		super(parent, null, anim);
		this.panel = owner;
	}
	
	@Override
	protected final void onItemSelected(CommandItem item) {
		panel.handleMenuItem(item);
		StatisticsManager2.getInstance().recordEvent(2, 5);
	}

	final AddressPanel panel;
}
