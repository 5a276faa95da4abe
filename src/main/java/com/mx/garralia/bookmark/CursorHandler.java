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
			activity.startManagingCursor(cursor);
			view.adapter.changeCursor(cursor);
			view.adapter.notifyDataSetChanged();
		}
		super.handleMessage(msg);
	}
}
