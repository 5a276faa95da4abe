package com.mx.garralia.bookmark;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

/**
 * Only message 1 is handled: its obj must be a Cursor, which the activity then manages and the
 * adapter displays.
 */
final class CursorHandler extends Handler
{
	final BookmarkClientView view;
	
	CursorHandler(BookmarkClientView view)
	{
		this.view = view;
	}
	public final void handleMessage(Message msg)
	{
		Activity activity = view.getActivity();
		if (1 == msg.what)
		{
			Cursor cursor = (Cursor)msg.obj;
			// The cursor being replaced is closed by changeCursor, so the activity stops managing
			// it (a closed managed cursor cannot be requeried when the activity restarts).
			if (view.adapter.getCursor() != null)
				activity.stopManagingCursor(view.adapter.getCursor());
			activity.startManagingCursor(cursor);
			view.adapter.changeCursor(cursor);
			view.adapter.notifyDataSetChanged();
			view.showFolderTitle();
		}
		super.handleMessage(msg);
	}
}
