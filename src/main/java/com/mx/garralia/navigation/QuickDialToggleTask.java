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
		if (1 == action)
		{
			QuickDialDao.deleteByUrl(url);
			fragment.handler.sendEmptyMessage(124);
            AnalyticsTracker.getInstance().trackButtonPress((new StringBuilder()).append("QuickDialMostVisitedFragment_delete_").append(name).toString());
		} else
		{
			long l = QuickDialDao.addQuickDial(name, url);
			isAddQuickDialSuccess = true;
			fragment.handler.sendEmptyMessage((int)l);
            AnalyticsTracker.getInstance().trackButtonPress((new StringBuilder()).append("QuickDialMostVisitedFragment_add_").append(name).toString());
		}
		HistoryDatabase.updateQuickAddFlag(url, isAddQuickDialSuccess?1: 0);
		fragment.reloadDisplay();
	}
}
