/*
 * Receives results from MostVisitedLoadTask and QuickDialToggleTask on the handler's thread and
 * updates the most-visited fragment. A what of 123 carries a new cursor for the adapter, and 124
 * reports that an item was removed. A what of -2 reports an add that found an existing entry, and
 * any other value except -1 reports a successful add.
 */
package com.mx.garralia.navigation;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;

final class MostVisitedHandler extends Handler {
	final QuickDialMostVisitedFragment fragment;
	
	MostVisitedHandler(QuickDialMostVisitedFragment quickdialmostvisitedfragment)
	{
		super();
		fragment = quickdialmostvisitedfragment;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		// The value is widened to long so it can be compared with -2L and -1L below.
		long l = message.what;
		if (123 == message.what)
		{
			String s = (new StringBuilder()).append("handleMessage notifyDataSetChanged what=").append(l).toString();
			DebugLog.log();
			Cursor cursor = (Cursor)message.obj;
			fragment.adapter.changeCursor(cursor);
		}
		else
		if (124 == message.what)
		{
			QuickDialMostVisitedFragment.updateActivityView(fragment.getActivity());
			QuickDialDao.notifyQuickDialChanged();
			QuickDialManager.getInstance();
			QuickDialManager.markModified();
		}
		else
		if (-2L == l)
		{
			Toast.makeText(fragment.getActivity(), R.string.quick_dial_item_exist, Toast.LENGTH_SHORT).show();
		}
		else
		if (-1L != l)
		{
			// This branch is reached for any code other than 123, 124, -2 and -1, so a failed add
			// (-1) shows nothing. For example, QuickDialToggleTask sends 0 for a new row, which
			// lands here and shows the added toast.
			Toast.makeText(fragment.getActivity(), R.string.quick_dial_item_added, Toast.LENGTH_SHORT).show();
			QuickDialDao.notifyQuickDialChanged();
			QuickDialManager.getInstance();
			QuickDialManager.markModified();
		}
		super.handleMessage(message);
	}
}
