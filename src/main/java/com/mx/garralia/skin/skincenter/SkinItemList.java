/*
 * Holds the SkinItem objects of a skin center client view and passes intents, shown events and
 * refreshes on to each of them. Selection is a flag on each item. selectItem clears the first
 * selected item and then selects the item at the given position.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Intent;

import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;

final class SkinItemList {

    final MxSkinCenterClientView clientView;

    private ArrayList<SkinItem> items;

    SkinItemList(MxSkinCenterClientView clientView) {
        this.clientView = clientView;

        items = new ArrayList<>();
    }

    /**
     * Returns the first item flagged selected, or null if none is.
     */
    public final SkinItem getSelectedItem() {
        for (SkinItem item : items) {
            if (item.isSelected()) {
                return item;
            }
        }

        return null;
    }

    /**
     * A null item is ignored. isSelect marks this item selected without clearing any other item.
     */
    public final void addItem(SkinItem item, boolean isSelect) {
        if (item == null) {
            return;
        }
        if (isSelect) {
            item.select();
        }
        items.add(item);
    }

    public final void refreshAll() {
        String message = "refreshAllViewsData size: " + items.size();
        DebugLog.debug();
        for (SkinItem item : items) {
            item.refresh();
        }
    }

    public final void dispatchIntent(Intent intent) {
        // The client view is prepared before any item receives the intent.
        clientView.prepareForIntent();

        for (SkinItem item : items) {
            item.onIntent(intent);
        }
    }

    public final void dispatchShown() {
        for (SkinItem item : items) {
            item.onShown();
        }
    }

    public final void selectItem(int position) {
        SkinItem currentSelectedItem = getSelectedItem();
        if (currentSelectedItem != null) {
            currentSelectedItem.deselect();
        }

        // position must be inside the list: items.get throws IndexOutOfBoundsException otherwise,
        // after the old selection has already been cleared.
        SkinItem itemShouldSelected = items.get(position);
        if (itemShouldSelected != null) {
            itemShouldSelected.select();
        }
    }

}
