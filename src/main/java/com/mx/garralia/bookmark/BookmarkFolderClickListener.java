/*
 * Handles a tap in a BookmarkEditView's folder list: the tapped item's name is shown in the folder
 * view, the row id becomes the folderId that the save listener inserts into or moves to, and the
 * id is committed synchronously to the favorites preferences.
 */
package com.mx.garralia.bookmark;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.baseui.BookmarkPanel;

final class BookmarkFolderClickListener implements AdapterView.OnItemClickListener {
	final BookmarkEditView editView;
	
	BookmarkFolderClickListener(BookmarkEditView v) {
		this.editView = v;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookmarkListAdapter adapter = (BookmarkListAdapter) parent.getAdapter();
		BookmarkItem item = adapter.getItem(position);
		this.editView.folderView.setFolder(item.name);
		this.editView.folderId = id;
		BookmarkPanel.getFavoritesPrefs(this.editView.getContext()).edit().putLong("default_favorites_bookmark_current_floder_id", id).commit();
	}
}
