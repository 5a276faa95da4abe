/*
 * Builds and handles the long-press menu of the expandable history list. onCreateMxContextMenu
 * decides whether a pressed row gets the menu, and onMxMenuItemClick maps the chosen command to an
 * action on the held history view. Both read the pressed row from the packed position in
 * ExpandableListContextMenuInfo and look the item up in the view's history adapter.
 */
package com.mx.garralia.history;

import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;

import com.mx.garralia.R;
import com.mx.braretro.CommandItem;
import com.mx.braretro.MxContextMenuCallback;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxMenuInflater;

final class HistoryContextMenuListener implements MxContextMenuCallback {
    final MxHistoryClientView historyView;

    HistoryContextMenuListener(MxHistoryClientView historyView) {
        this.historyView = historyView;
    }

    @Override
    public final void onMxMenuItemClick(CommandItem menuItem, ContextMenuInfo menuInfo) {
        if (menuInfo instanceof ExpandableListContextMenuInfo) {
            ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

            HistoryItem history;
            // Group rows have a packed child position of -1; a group only gets the menu when it
            // stands for a single item, which is why getGroup can be cast to HistoryItem here.
            if (childPos != -1) {
                history = (HistoryItem) historyView.historyAdapter.getChild(groupPos, childPos);
            } else {
                history = (HistoryItem) historyView.historyAdapter.getGroup(groupPos);
            }

            switch (menuItem.getCommandId()) {
                case R.id.menu_history_open_new_tab:
                    historyView.openInNewTab(history);
                    break;
                case R.id.menu_history_delete:
                    // Delete passes the database row id, not the list position.
                    historyView.deleteHistory(history.rowId);
                    break;
                case R.id.menu_history_open_new_window:
                    historyView.openInNewWindow(history);
                    break;
                case R.id.menu_history_share:
                    historyView.shareHistory(history);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final boolean onCreateMxContextMenu(MxListPopup listPopup, View v, ContextMenuInfo menuInfo) {
        // Only expandable-list menu info is handled; any other info yields false and no menu.
        if (menuInfo instanceof ExpandableListContextMenuInfo) {
            boolean createMenu = false;
            ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;

            MxMenuInflater inflater = new MxMenuInflater(historyView.getContext());

            // Child rows always get the menu, group rows only when the adapter reports them as
            // single-item groups, and any other position type leaves createMenu false.
            final int packedPositionType = ExpandableListView.getPackedPositionType(info.packedPosition);
            if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == packedPositionType) {
                createMenu = true;
            } else if (ExpandableListView.PACKED_POSITION_TYPE_GROUP == packedPositionType) {
                // A group that stands for a single history item gets the menu too
                int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                createMenu = historyView.historyAdapter.isItemGroup(groupPos);
            }

            // Returns true only after the menu resource has been inflated into the popup.
            if (createMenu) {
                inflater.inflate(R.xml.history_contextmenu, listPopup);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
