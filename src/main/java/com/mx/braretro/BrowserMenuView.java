/*
 * Popup menu for the browser frame that forwards the chosen item to its click listener.
 */
package com.mx.braretro;

import android.view.ViewGroup;

final class BrowserMenuView extends MxListPopup {
    
    BrowserMenuView(BrowserFrameLayout layout, ViewGroup menuGroup, MxMenuItemClickListener cl, int touchX) {
        super(menuGroup, cl, touchX);
        this.layout = layout;
    }

    @Override
    protected final void onItemSelected(CommandItem item) {
        // menuTarget is read from the layout when an item is selected, not when the menu is built.
        listener.onMxMenuItemClick(item, layout.menuTarget);
    }
    
    final BrowserFrameLayout layout;
}
