/*
 * Opens an edit view for a new bookmark: builds arguments with "new" set to true and posts the
 * switch to the clicked view's queue instead of doing it inside the click.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;
import android.view.View;

final class NewBookmarkClickListener implements View.OnClickListener
{
	final BookmarkToolbar toolbar;
	
	NewBookmarkClickListener(BookmarkToolbar toolbar)
	{
		this.toolbar = toolbar;
	}

	public final void onClick(View v)
	{
		BookmarkActivity activity = (BookmarkActivity)toolbar.view.getActivity();
		Bundle args = new Bundle();
		args.putBoolean("new", true);
		v.post(new NewBookmarkRunnable(this, activity, args));
	}
}
