/*
 * Adds or removes one URL in quick dial from the most-visited list and reports the outcome to the
 * fragment's handler. It also records an analytics button press, writes the history row's
 * quick-add flag and asks the fragment to reload.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.history.HistoryDatabase;
import com.mx.garralia.statistics.AnalyticsTracker;

final class QuickDialToggleTask implements Runnable {
	
	final int action;
	final QuickDialMostVisitedFragment fragment;
	final String name;
	final String url;
	
	QuickDialToggleTask(QuickDialMostVisitedFragment fragment, int action, String url, String name)
	{
		super();
		this.fragment = fragment;
		this.action = action;
		this.url = url;
		this.name = name;
	}
	
	@Override
	public final void run()
	{
		boolean isAddQuickDialSuccess = false;
		// An action of 1 means remove; any other value means add.
		if (1 == action)
		{
			QuickDialDao.deleteByUrl(url);
			fragment.handler.sendEmptyMessage(124);
            AnalyticsTracker.getInstance().trackButtonPress((new StringBuilder()).append("QuickDialMostVisitedFragment_delete_").append(name).toString());
		} else
		{
			long l = QuickDialDao.addQuickDial(name, url);
			// Any add attempt marks the history row with 1, whatever the DAO returned. Only
			// removal writes 0.
			isAddQuickDialSuccess = true;
			// The handler reads -2 (exists) and -1 (failed); a new row id is sent as 0, so that it
			// cannot be taken for the handler's own codes 123 and 124.
			fragment.handler.sendEmptyMessage(l < 0 ? (int)l : 0);
            AnalyticsTracker.getInstance().trackButtonPress((new StringBuilder()).append("QuickDialMostVisitedFragment_add_").append(name).toString());
		}
		HistoryDatabase.updateQuickAddFlag(url, isAddQuickDialSuccess?1: 0);
		fragment.reloadDisplay();
	}
}
