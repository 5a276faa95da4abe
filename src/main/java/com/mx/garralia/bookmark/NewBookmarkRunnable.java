/*
 * Runs on the view's queue after a new-bookmark click; the activity builds an edit view from the
 * arguments, and its view manager shows it.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;

final class NewBookmarkRunnable implements Runnable
{
	final NewBookmarkClickListener listener;
	final BookmarkActivity activity;
	final Bundle bundle;
	
	NewBookmarkRunnable(NewBookmarkClickListener listener, BookmarkActivity activity, Bundle bundle)
	{
		this.listener = listener;
		this.activity = activity;
		this.bundle = bundle;
	}

	public final void run()
	{
		activity.getViewManager().showClient(activity.createEditView(bundle));
	}
}
