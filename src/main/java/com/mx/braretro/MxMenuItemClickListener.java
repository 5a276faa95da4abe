/*
 * Callback that menu code calls with the clicked CommandItem and the menu info, which may be
 * absent.
 */
package com.mx.braretro;

import android.view.ContextMenu;

/**
 * Told which item of a menu or context menu was clicked, with the menu's target info if any.
 */
public interface MxMenuItemClickListener {
    void onMxMenuItemClick(CommandItem item, ContextMenu.ContextMenuInfo menuInfo);
}
