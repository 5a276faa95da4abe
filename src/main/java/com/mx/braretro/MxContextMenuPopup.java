package com.mx.braretro;

import android.view.ContextMenu.ContextMenuInfo;
import android.view.ViewGroup;

/**
 * A list popup for a row's context menu (the history list, the installed add-ons): a selection goes
 * to the listener with the row's menu info.
 */
public final class MxContextMenuPopup extends MxListPopup {
    public final ContextMenuInfo menuInfo;

    public MxContextMenuPopup(ViewGroup parent, MxMenuItemClickListener listener, int width, ContextMenuInfo menuInfo) {
        super(parent, listener, width);
        this.menuInfo = menuInfo;
    }

    @Override
    protected final void onItemSelected(CommandItem command) {
        listener.onMxMenuItemClick(command, menuInfo);
    }
}
