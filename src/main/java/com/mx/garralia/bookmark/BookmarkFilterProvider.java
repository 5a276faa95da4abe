/*
 * Answers the bookmark list's filter queries: runQuery stores the trimmed text on the adapter,
 * then returns either the folder listing or a search cursor.
 */
package com.mx.garralia.bookmark;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.FilterQueryProvider;

/**
 * Search box query: the text is kept on the adapter for highlighting, and bookmarks whose title
 * or url hold it are listed (BookmarkDb.search). Empty text lists the current folder again.
 */
final class BookmarkFilterProvider implements FilterQueryProvider
{
	final BookmarkCursorAdapter adapter;
	final BookmarkClientView view;
	
	BookmarkFilterProvider(BookmarkCursorAdapter adapter, BookmarkClientView view)
	{
		this.adapter = adapter;
		this.view = view;
	}

	@Override
	public final Cursor runQuery(CharSequence constraint)
	{
		// A null constraint counts as empty, and trimming makes "  " empty too, so both go back to
		// the current folder's listing.
		String key = constraint == null ? "" : constraint.toString().trim();
		adapter.filterText = key;
		if (TextUtils.isEmpty(key))
		{
			return BookmarkDb.queryChildrenOrdered(view.parentId, view.sortOrder);
		}
		return BookmarkDb.search(key);
	}
}
