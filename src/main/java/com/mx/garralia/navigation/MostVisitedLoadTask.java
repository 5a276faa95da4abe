/*
 * Queries the history database for the most-visited entries on whatever thread runs this task. It
 * then hands the cursor to the fragment's handler as what 123, and MostVisitedHandler swaps it
 * into the adapter.
 */
package com.mx.garralia.navigation;

import android.os.Message;

import com.mx.garralia.history.HistoryDatabase;

final class MostVisitedLoadTask implements Runnable {
	final QuickDialMostVisitedFragment fragment;
	
	MostVisitedLoadTask(QuickDialMostVisitedFragment quickdialmostvisitedfragment)
	{
		super();
		fragment = quickdialmostvisitedfragment;
	}
	
	@Override
	public final void run()
	{
		Message message = new Message();
		message.what = 123;
		message.obj = HistoryDatabase.queryMostVisited();
		fragment.handler.sendMessage(message);
	}
}
