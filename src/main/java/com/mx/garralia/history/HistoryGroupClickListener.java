/*
 * Handles taps on group rows of the history list, opening the entry directly when the group stands
 * for a single history item.
 */
package com.mx.garralia.history;

import android.view.View;
import android.widget.ExpandableListView;

final class HistoryGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final MxHistoryClientView historyView;

    HistoryGroupClickListener(MxHistoryClientView historyView) {
        this.historyView = historyView;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean isGroup = historyView.historyAdapter.isItemGroup(groupPosition);
        if (isGroup) {
            HistoryItem history = (HistoryItem) historyView.historyAdapter.getGroup(groupPosition);
            historyView.openHistory(history);
            // True consumes the click so the group does not expand; false lets the list expand or
            // collapse it as usual.
            return true;
        } else {
            return false;
        }
    }
}
