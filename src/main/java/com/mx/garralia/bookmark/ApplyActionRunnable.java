/*
 * Deletes the row a view holder points at, taking a folder's whole subtree through deleteTree,
 * then reloads the view's current folder with its current sort order.
 */
package com.mx.garralia.bookmark;

final class ApplyActionRunnable implements Runnable
{
	final BookmarkClientView view;
	final BookmarkViewHolder action;
	
	ApplyActionRunnable(BookmarkClientView view, BookmarkViewHolder action)
	{
		this.view = view;
		this.action = action;
	}

	public final void run()
	{
		if (action.isFolder)
		{
			// delete folder 
			BookmarkDb.deleteTree(action.id);
		}
		else
		{
			// delete bookmark
			BookmarkDb.deleteBookmark(action.id);
		}
		
		view.loadFolder(view.parentId, view.sortOrder);
		
	}
}
