package com.mx.garralia.addons;

import android.view.ContextMenu.ContextMenuInfo;
import android.view.ViewGroup;

import com.mx.braretro.CommandItem;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxMenuItemClickListener;

/**
 * The installed add-ons' popup menu; a selection goes to the listener with the menu info.
 */
final class AddonContextMenu extends MxListPopup {
    final ContextMenuInfo menuInfo;

    AddonContextMenu(ViewGroup parent, MxMenuItemClickListener listener, int width, ContextMenuInfo menuInfo) {
        super(parent, listener, width);
        this.menuInfo = menuInfo;
    }

    @Override
    protected final void onItemSelected(CommandItem command) {
        listener.onMxMenuItemClick(command, menuInfo);
    }
}
