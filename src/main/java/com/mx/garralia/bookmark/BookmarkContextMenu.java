/*
 * A list popup tied to a bookmark view that passes each selected command straight to the listener
 * given at construction, with null as the context menu info.
 */
package com.mx.garralia.bookmark;

import android.view.ViewGroup;

import com.mx.braretro.CommandItem;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxMenuItemClickListener;

final class BookmarkContextMenu extends MxListPopup
{
	final BookmarkClientView view;
	
	BookmarkContextMenu(BookmarkClientView view, 
		ViewGroup parent, MxMenuItemClickListener listener, int width)
	{
		super(parent, listener, width);
		this.view = view;
	}

	/**
	 * item was selected
	 * 
	 */
	@Override
	protected final void onItemSelected(CommandItem command)
	{
		listener.onMxMenuItemClick(command, null);
	}
}
