/*
 * Applies a chosen sort command by passing its id to checkSortOrder, then hands view.sortOrder to
 * updateSortOrder and reloads the current folder with it. sortOrder is read only after
 * checkSortOrder runs, so any change it makes is what gets saved and loaded.
 */
package com.mx.garralia.bookmark;

import android.view.ContextMenu;

import com.mx.braretro.CommandItem;
import com.mx.braretro.MxMenuItemClickListener;

final class MenuItemClickListener implements MxMenuItemClickListener
{
	final BookmarkClientView view;

	MenuItemClickListener(BookmarkClientView view)
	{
		this.view = view;
	}

	/**
	 * menu item clicked
	 * 
	 */
	public final void onMxMenuItemClick(CommandItem item, ContextMenu.ContextMenuInfo menuInfo)
	{
		view.checkSortOrder(item.getCommandId());
		view.updateSortOrder(view.sortOrder);
		view.loadFolder(view.parentId, view.sortOrder);
	}
}
