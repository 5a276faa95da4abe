/*
 * Opens the history entry behind a tapped child row of the expandable history list.
 */
package com.mx.garralia.history;

import android.view.View;
import android.widget.ExpandableListView;

final class HistoryChildClickListener implements ExpandableListView.OnChildClickListener {
    final MxHistoryClientView historyView;

    HistoryChildClickListener(MxHistoryClientView historyView) {
        this.historyView = historyView;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The adapter's child at this group and child position is cast to HistoryItem, so the
        // adapter must hold items as children.
        HistoryItem history = (HistoryItem) historyView.historyAdapter.getChild(groupPosition, childPosition);
        historyView.openHistory(history);
        // Returning false leaves the click unconsumed, so the list still runs its own handling.
        return false;
    }
}
