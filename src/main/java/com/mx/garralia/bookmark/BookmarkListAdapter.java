/*
 * Builds every row once, in the constructor, by a depth-first walk from the top level, then serves
 * them from a fixed list, so folders added later appear only in a new adapter.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.garralia.R;

import java.util.ArrayList;

/**
 * The folders a bookmark or folder can be put in: the top level first, then every folder in tree
 * order, indented by depth. A folder being edited is left out with everything under it, so it
 * cannot be moved into itself. getItemId is the folder id (BookmarkFolderClickListener saves it).
 */
final class BookmarkListAdapter extends BaseAdapter
{
	private final Context context;
	private final ArrayList<BookmarkItem> items = new ArrayList<BookmarkItem>();
	
	BookmarkListAdapter(Context context, long excludedId)
	{
		this.context = context;
		items.add(new BookmarkItem(context.getString(R.string.fav), 0));
		addFolders(0, 1, excludedId);
	}
	
	/**
	 * Each folder is added and then its subfolders at depth + 1 before its next sibling, which
	 * gives tree order. Skipping excludedId also skips its whole subtree, because the walk never
	 * goes into it. A null cursor adds nothing.
	 */
	private void addFolders(long parentId, int depth, long excludedId)
	{
		Cursor cursor = BookmarkDb.queryFolders(parentId);
		if (cursor == null)
			return;
		try
		{
			int indexId = cursor.getColumnIndexOrThrow("_id");
			int indexTitle = cursor.getColumnIndexOrThrow("title");
			while (cursor.moveToNext())
			{
				long id = cursor.getLong(indexId);
				if (id == excludedId)
					continue;
				StringBuilder name = new StringBuilder();
				// Four spaces per level, so a folder at depth 2 starts with eight spaces.
				for (int i = 0; i < depth; i++)
					name.append("    ");
				name.append(cursor.getString(indexTitle));
				items.add(new BookmarkItem(name.toString(), id));
				addFolders(id, depth + 1, excludedId);
			}
		}
		finally
		{
			cursor.close();
		}
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final BookmarkItem getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return items.get(position).id;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused; rows are made from simple_list_item_1, whose root is a
		// TextView, so the cast holds.
		TextView view = (TextView) convertView;
		if (view == null)
		{
			view = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		view.setText(items.get(position).name);
		return view;
	}
}
