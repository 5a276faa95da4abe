/*
 * Posted by the new-folder button; asks the activity for an edit view built from the folder
 * arguments and shows it through the view manager.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;

final class NewFolderRunnable implements Runnable
{
	final NewFolderClickListener listener;
	final BookmarkActivity activity;
	final Bundle bundle;
	
	NewFolderRunnable(NewFolderClickListener listener, BookmarkActivity activity, Bundle bundle)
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
