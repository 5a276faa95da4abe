/*
 * Binds history search result cursors to rows and highlights the current query in each row's title
 * and URL. The adapter starts with no cursor; filtering goes through HistorySearchQueryProvider,
 * which receives this adapter and sets its query field.
 */
package com.mx.garralia.history;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.util.HashUtils;

/**
 * Rows of the history search: the title over the URL (R.id.search_view_detailed, which the click
 * listener opens), with the query highlighted in both.
 */
final class HistorySearchAdapter extends CursorAdapter {
    /** The query of the shown results, set by HistorySearchQueryProvider. */
    CharSequence query;

    HistorySearchAdapter(Context context) {
        // No cursor at first and flags 0, so there is no automatic requery; rows appear only once
        // a cursor is supplied.
        super(context, null, 0);
        setFilterQueryProvider(new HistorySearchQueryProvider(this));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.history_search_item, null);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The cursor must contain title and url columns, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        CharSequence title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        CharSequence url = cursor.getString(cursor.getColumnIndexOrThrow("url"));

        // Adding "" turns a null query into the text "null"; the isEmpty check on query stops that
        // from being highlighted. A query of only spaces trims to "" and is not highlighted
        // either.
        String filter = (query + "").trim();
        if (!TextUtils.isEmpty(query) && filter.length() > 0) {
            // The title and the URL both go through HashUtils.highlight with the trimmed query and
            // the same highlight style.
            title = HashUtils.highlight(context, title, filter, R.style.url_suggestion_highlight);
            url = HashUtils.highlight(context, url, filter, R.style.url_suggestion_highlight);
        }

        ((TextView) view.findViewById(R.id.search_view_title)).setText(title);
        ((TextView) view.findViewById(R.id.search_view_detailed)).setText(url);
    }
}
