/*
 * Grid click handler for DownloadMenu. It takes the clicked CommandItem from the adapter,
 * dismisses the menu, forwards the command id to the listener when one is set, and records a
 * statistics event.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.statistics.StatisticsManager2;
import com.mx.braretro.CommandItem;

final class MenuItemClickListener implements
AdapterView.OnItemClickListener {
	 final DownloadMenu menu;
	 MenuItemClickListener(DownloadMenu downloadmenu) {
	    	menu = downloadmenu;
	    }
	@Override
public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	CommandItem menuItem = (CommandItem) parent.getItemAtPosition(position);
	menu.dismiss();

	if (menu.listener != null) {
		menu.listener.onMenuItemSelected(menuItem.getCommandId());
	}
	// The event is recorded even when no listener is set.
	StatisticsManager2.getInstance().recordEvent(4, menuItem.getCommandId());
}
}
