/*
 * Contract between a page and its popup menu: onCreateMenu adds the items and decides whether the
 * menu is shown, and onItemSelected acts on the chosen item.
 */
package com.mx.garralia.addons;

import android.view.ContextMenu;

import com.mx.braretro.CommandItem;
import com.mx.braretro.MxListPopup;

/**
 * Fills a list's popup menu for the pressed row and handles the item picked from it.
 */
public interface ContextMenuCreator
{
	/** True when the menu should be shown. */
	boolean onCreateMenu(MxListPopup menu, ContextMenu.ContextMenuInfo menuInfo);

	void onItemSelected(CommandItem command, ContextMenu.ContextMenuInfo menuInfo);
}
