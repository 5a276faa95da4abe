/*
 * Saves the bookmark edit form on click, choosing between create and update from the edit view's
 * extras. A blank title stops the save with an error on the title field. With "new" set, a folder
 * or bookmark is inserted into folderId after a duplicate check, a toast reports the result, and
 * finishRunnable is posted to close the view. With "edit" set, the row named by "_id" is updated
 * instead, and moved only when folderId differs from its stored parent. If neither flag is set,
 * the click does nothing beyond the title check.
 */
package com.mx.garralia.bookmark;

import android.text.TextUtils;
import android.view.View;

import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;

final class BookmarkSaveClickListener implements View.OnClickListener {
	final BookmarkEditView editView;
	
	BookmarkSaveClickListener(BookmarkEditView v) {
		this.editView = v;
	}
	
	@Override
	public final void onClick(View view) {
		DebugLog.debug();
		
		String name = this.editView.titleEdit.getText().toString();
		String url = this.editView.urlEdit.getText().toString();
		
		// Trimming makes a title of only spaces count as empty; the typed text itself is saved
		// untrimmed.
		if(TextUtils.isEmpty(name.trim())) {
			this.editView.titleEdit.setError(this.editView.getContext().getString(R.string.toast_error_no_name));
			this.editView.titleEdit.requestFocus();
		}
		else {
			if(this.editView.extras.getBoolean("new", false)) {
				if(this.editView.extras.getBoolean("isFolder")) {
					//make sure is no same name in same folder.
					if (BookmarkEditView.folderExists(this.editView.folderId, name)) {
						this.editView.getActivity().showToastMessage(this.editView.getContext().getString(R.string.folder_exist));
						return;
					}
					
					// A row id of -1 is reported as failure, but the view is finished either way,
					// so the toast is the only sign of a failed insert.
					long row_id = BookmarkDb.insertFolder(name, this.editView.folderId);
					if (row_id != -1)
                        this.editView.getActivity().showToastMessage(this.editView.getResources().getText(R.string.save_bookmark_success).toString());
                    else
                        this.editView.getActivity().showToastMessage(this.editView.getResources().getText(R.string.save_bookmark_failed).toString());
					
					// Posting defers finishRunnable until after this click handler has returned.
					view.post(this.editView.finishRunnable);
				}
				else {
					if(TextUtils.isEmpty(url.trim())) {
						this.editView.urlEdit.setError(this.editView.getContext().getString(R.string.toast_error_no_url));
						this.editView.urlEdit.requestFocus();
						return;
					}
					
					//make sure is no same name and url in same folder.
					if (BookmarkEditView.bookmarkExists(this.editView.folderId, name, url)) {
						this.editView.getActivity().showToastMessage(this.editView.getContext().getString(R.string.bookmark_exist));
						return;
					}
                    long row_id = BookmarkDb.insertBookmark(name, url, this.editView.folderId);
                    if (row_id != -1)
                        this.editView.getActivity().showToastMessage(this.editView.getResources().getText(R.string.save_bookmark_success).toString());
                    else
                        this.editView.getActivity().showToastMessage(this.editView.getResources().getText(R.string.save_bookmark_failed).toString());
					
					view.post(this.editView.finishRunnable);
				}
			}
			else if(this.editView.extras.getBoolean("edit", false)) {
				long bookmark_id = this.editView.extras.getLong("_id");
				long parent_id = this.editView.folderId;
				long old_parent_id = this.editView.extras.getLong("parent");
				// Null is passed when the folder was not changed; e.g. stored parent 3 with
				// folderId 3 gives null, while folderId 7 gives 7.
				Long newParent = old_parent_id == parent_id? null: parent_id;
				if(this.editView.extras.getBoolean("isFolder")) {
                    // Folders are updated with a null url, and unlike insertion there is no
                    // duplicate check or result toast.
                    BookmarkDb.updateBookmark(bookmark_id, newParent, name, null);
					view.post(this.editView.finishRunnable);
				}
				else {
					if(TextUtils.isEmpty(url)) {
						this.editView.urlEdit.setError(this.editView.getContext().getString(R.string.toast_error_no_url));
						this.editView.urlEdit.requestFocus();
						return;
					}
					
                    BookmarkDb.updateBookmark(bookmark_id, newParent, name, url);
					view.post(this.editView.finishRunnable);
				}
			}
		}
	}
}
