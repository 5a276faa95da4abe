/*
 * Works like the new-bookmark button, except that the arguments carry both "new" and "isFolder" as
 * true, so the posted runnable builds the edit view with both flags set.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;
import android.view.View;

final class NewFolderClickListener implements View.OnClickListener
{
	final BookmarkToolbar toolbar;
	
	NewFolderClickListener(BookmarkToolbar toolbar)
	{
		this.toolbar = toolbar;
	}

	public final void onClick(View v)
	{
		BookmarkActivity activity = (BookmarkActivity)toolbar.view.getActivity();
		Bundle args = new Bundle();
		args.putBoolean("new", true);
		args.putBoolean("isFolder", true);
		v.post(new NewFolderRunnable(this, activity, args));
	}
}
