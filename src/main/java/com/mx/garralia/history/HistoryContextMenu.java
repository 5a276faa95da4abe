package com.mx.garralia.history;

import android.view.ContextMenu.ContextMenuInfo;
import android.view.ViewGroup;

import com.mx.braretro.CommandItem;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxMenuItemClickListener;

/**
 * The history list's popup menu; a selection goes to the listener with the row's menu info.
 */
final class HistoryContextMenu extends MxListPopup {
    final ContextMenuInfo menuInfo;

    HistoryContextMenu(ViewGroup parent, MxMenuItemClickListener listener, int width, ContextMenuInfo menuInfo) {
        super(parent, listener, width);
        this.menuInfo = menuInfo;
    }

    @Override
    protected final void onItemSelected(CommandItem command) {
        listener.onMxMenuItemClick(command, menuInfo);
    }
}
