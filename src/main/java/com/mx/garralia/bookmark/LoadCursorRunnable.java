/*
 * Refreshes the view's sort order from its saved value, queries the children of folder id in the
 * given order, and hands the open cursor to updateView.
 */
package com.mx.garralia.bookmark;

import android.database.Cursor;

final class LoadCursorRunnable implements Runnable
{
	final BookmarkClientView view;
	final String orderBy;
	final long id;
	
	LoadCursorRunnable(BookmarkClientView view, long id, String orderBy)
	{
		this.view = view;
		this.id = id;
		this.orderBy = orderBy;
	}

	public final void run()
	{
		view.sortOrder = view.restoreSortOrder();
		Cursor cursor = BookmarkDb.queryChildrenOrdered(id, orderBy);
		view.updateView(cursor);
	}
}
