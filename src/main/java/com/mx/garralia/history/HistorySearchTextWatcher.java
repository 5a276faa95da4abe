/*
 * Switches the history screen between its full list and its search results as the search text
 * changes, starting a search when the trimmed text is not empty. The before and after callbacks do
 * nothing.
 */
package com.mx.garralia.history;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.mx.garralia.util.DebugLog;

final class HistorySearchTextWatcher implements TextWatcher {
    final MxHistoryClientView historyView;

    HistorySearchTextWatcher(MxHistoryClientView historyView) {
        this.historyView = historyView;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence query, int start, int before, int count) {
        String trimStr = query + "";
        trimStr = trimStr.trim();
        // Whitespace-only text counts as empty, so it shows the full list rather than searching.
        boolean searchable = trimStr.length() != 0;
        boolean historyEmpty = historyView.historyAdapter.isEmpty();
        String historyEmptyText = "historyEmpty=" + historyEmpty + ";searchable =" + searchable;
        DebugLog.info();

        // Three outcomes: text with a non-empty history shows only the search results, an empty
        // history hides both lists, and otherwise only the full list is shown.
        if (searchable && !historyEmpty) {
            historyView.historyListView.setVisibility(View.GONE);
            historyView.searchListView.setVisibility(View.VISIBLE);

            // The untrimmed query is passed on.
            historyView.searchListView.search(query);
        } else {
            if (historyEmpty) {
                historyView.historyListView.setVisibility(View.GONE);
                historyView.searchListView.setVisibility(View.GONE);
            } else {
                historyView.historyListView.setVisibility(View.VISIBLE);
                historyView.searchListView.setVisibility(View.GONE);
            }
        }

        String str = "onTextChanged query = " + query + ";start=" + start + ";before=" + before + ";count=" + count;
        DebugLog.info();
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
