/*
 * Owns its search adapter and click listener from construction, whichever constructor runs. The
 * host calls search() with each query and close() when done, so the rows come from the adapter's
 * filter and the cursor is dropped at the end.
 */
package com.mx.garralia.history;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The history search results (title or URL contains the query), newest first; a tap opens the
 * page in the browser.
 */
public class HistorySearchListView extends ListView {
    final HistorySearchAdapter adapter;

    public HistorySearchListView(Context context) {
        this(context, null);
    }

    public HistorySearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new HistorySearchAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(new HistorySearchItemClickListener(this));
    }

    /**
     * Runs the query through the adapter's filter (HistorySearchQueryProvider).
     */
    public final void search(CharSequence query) {
        // Filter.filter works off the UI thread and publishes its results back to the adapter, so
        // the rows change some time after this returns.
        adapter.getFilter().filter(query);
    }

    /**
     * Lets go of the results' cursor.
     */
    final void close() {
        adapter.changeCursor(null);
    }
}
