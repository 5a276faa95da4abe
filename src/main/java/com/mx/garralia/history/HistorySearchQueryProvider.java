/*
 * Filter query step for the history search adapter: it records the raw constraint on the adapter
 * and returns the title or URL search cursor for the trimmed text.
 */
package com.mx.garralia.history;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

// 查询执行类
final class HistorySearchQueryProvider implements FilterQueryProvider {
    final HistorySearchAdapter adapter;

    HistorySearchQueryProvider(HistorySearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final Cursor runQuery(CharSequence constraint) {
        adapter.query = constraint;
        String trimString = (constraint + "").trim();
        return HistoryDatabase.searchHistory(trimString);
    }
}
