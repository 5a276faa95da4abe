/*
 * Popup list that passes the chosen item's command id to the owning address panel's command
 * handler, with no extra argument, and then records that id with the statistics manager.
 */
package com.mx.garralia.baseui;

import android.view.ViewGroup;

import com.mx.braretro.CommandItem;
import com.mx.braretro.MxListPopup;
import com.mx.garralia.statistics.StatisticsManager2;

final class AddressCommandMenuListener extends MxListPopup {
	final AddressPanel panel;
	AddressCommandMenuListener(AddressPanel owner, ViewGroup parent, int anim) {
		super(parent, null, anim);
		this.panel = owner;
	}

	@Override
	protected final void onItemSelected(CommandItem item) {
		panel.commandHandler.handleCommand(item.getCommandId(), null);
		// Recording comes after handling, so it runs whatever the handler did, unless the handler
		// throws.
		StatisticsManager2.getInstance().recordValue(17, item.getCommandId());
	}
}
