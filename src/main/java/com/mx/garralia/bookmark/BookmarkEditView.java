/*
 * The constructor fills the fields from the extras and picks the starting folder: the top level
 * when "parent" is missing, 0 or without a title. It then sets up the folder list, save and
 * cancel. folderId and the two text fields hold the state that saving reads. Cancel posts
 * finishRunnable, which pops this page off the active page group. folderExists and bookmarkExists
 * check a folder for an item with the same name.
 */
package com.mx.garralia.bookmark;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.braretro.MxClientView;
import com.mx.braretro.PageGroup;

/**
 * The add or edit page of the bookmarks screen, pushed over the list by
 * BookmarkActivity.createEditView. The extras say what it does: "new" (with "isFolder" for a
 * folder) adds, "edit" with "_id", "parent", "isFolder", "title" and "url" changes an item; the
 * folder list (BookmarkListAdapter, BookmarkFolderClickListener) picks folderId, which moves an
 * edited item. Save is BookmarkSaveClickListener; finishRunnable goes back to the list.
 */
public class BookmarkEditView extends MxClientView
{
	EditText titleEdit;
	EditText urlEdit;
	Bundle extras;
	long folderId;
	FolderView folderView;
	Runnable finishRunnable;
	ListView folderList;
	
	public BookmarkEditView(BookmarkActivity activity, Bundle extras)
	{
		super(activity);
		this.extras = extras;
		inflate(activity, R.layout.bookmark_edit_view, this);
		titleEdit = (EditText) findViewById(R.id.bookmark_edit_title);
		urlEdit = (EditText) findViewById(R.id.bookmark_edit_url);
		titleEdit.setText(extras.getString("title"));
		urlEdit.setText(extras.getString("url"));
		boolean isFolder = extras.getBoolean("isFolder");
		if (isFolder)
		{
			// A folder has no address, so its url field is hidden; the url extra is still set into
			// it.
			urlEdit.setVisibility(View.GONE);
		}
		
		folderId = extras.getLong("parent", 0);
		String folderName = folderId == 0 ? null : BookmarkDb.getTitle(folderId);
		// A null title means the top level or a folder that no longer exists; both fall back to
		// folder 0 under the top-level name.
		if (folderName == null)
		{
			folderId = 0;
			folderName = activity.getString(R.string.fav);
		}
		folderView = new FolderView((TextView) findViewById(R.id.bookmark_edit_folder));
		folderView.setFolder(folderName);
		
		// An edited folder cannot go into itself or below it, so it is left out of the list.
		long excludedId = isFolder && extras.getBoolean("edit", false) ? extras.getLong("_id") : -1;
		folderList = (ListView) findViewById(R.id.bookmark_edit_folder_list);
		// -1 (an add, or an edit of a bookmark) leaves every folder in the list.
		folderList.setAdapter(new BookmarkListAdapter(activity, excludedId));
		folderList.setOnItemClickListener(new BookmarkFolderClickListener(this));
		
		finishRunnable = new FinishRunnable(this);
		findViewById(R.id.bookmark_edit_save).setOnClickListener(new BookmarkSaveClickListener(this));
		findViewById(R.id.bookmark_edit_cancel).setOnClickListener(new CancelClickListener(this));
	}
	
	/**
	 * True when parentId already holds a folder named name.
	 */
	static boolean folderExists(long parentId, String name)
	{
		Cursor cursor = BookmarkDb.queryFolders(parentId);
		// A null cursor counts as no such folder.
		if (cursor != null)
		{
			try
			{
				int indexTitle = cursor.getColumnIndexOrThrow("title");
				while (cursor.moveToNext())
				{
					// Exact, case-sensitive match: "News" and "news" count as different folders.
					if (name.equals(cursor.getString(indexTitle)))
						return true;
				}
			}
			finally
			{
				// Closed in finally, so the cursor is released even when a match returns early.
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * True when parentId already holds a bookmark with this name and url.
	 */
	static boolean bookmarkExists(long parentId, String name, String url)
	{
		return BookmarkDb.containsBookmark(parentId, name, url);
	}
	
	/**
	 * The line that names the chosen folder.
	 */
	static final class FolderView
	{
		final TextView label;
		
		FolderView(TextView label)
		{
			this.label = label;
		}
		
		void setFolder(String name)
		{
			// The name is trimmed before it goes into the string resource, so "  Work " shows as
			// "Work".
			label.setText(label.getContext().getString(R.string.bookmark_edit_folder, name.trim()));
		}
	}
	
	/**
	 * Back to the bookmarks list, which reads its folder again when shown.
	 */
	static final class FinishRunnable implements Runnable
	{
		final BookmarkEditView editView;
		
		FinishRunnable(BookmarkEditView editView)
		{
			this.editView = editView;
		}
		
		public final void run()
		{
			PageGroup group = editView.getActivity().getViewManager().getActiveGroup();
			// With nothing to go back to, the page stays as it is.
			if (group != null && group.canGoBack())
				group.goBack();
		}
	}
	
	/**
	 * Leaves the page without saving.
	 */
	static final class CancelClickListener implements View.OnClickListener
	{
		final BookmarkEditView editView;
		
		CancelClickListener(BookmarkEditView editView)
		{
			this.editView = editView;
		}
		
		public final void onClick(View v)
		{
			// Posted rather than run, so the page is popped only after this click has been
			// handled.
			v.post(editView.finishRunnable);
		}
	}
}
