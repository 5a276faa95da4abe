/*
 * Moves the view up one level by reading the parent of row id, storing it as the view's parentId
 * and reloading that folder. If id is not found, parentId is left unchanged and the current folder
 * reloads.
 */
package com.mx.garralia.bookmark;

import android.database.Cursor;

final class LoadParentRunnable implements Runnable
{
	final BookmarkClientView view;
	final long id;
	
	LoadParentRunnable(BookmarkClientView view, long id)
	{
		this.view = view;
		this.id = id;
	}

	public final void run()
	{
		Cursor cursor = BookmarkDb.queryById(id);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					view.parentId = cursor.getLong(cursor.getColumnIndexOrThrow("parent"));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		
		view.loadFolder(view.parentId, view.sortOrder);
	}
}
