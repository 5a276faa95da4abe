/*
 * Runnable that passes a caller-supplied list to HistoryDatabase.updateStatuses when run; it keeps
 * the list by reference and does not copy it.
 */
package com.mx.garralia;

import com.mx.garralia.history.HistoryDatabase;

import java.util.ArrayList;

//历史访问类
final class HistoryListRunnable implements Runnable {
    
    final MxBrowserActivity activity;
    final ArrayList items;
    
    HistoryListRunnable(MxBrowserActivity activity, ArrayList item) {
        super();
        this.activity = activity;
        items = item;
    }

    @Override
	public final void run()
    {
        HistoryDatabase.updateStatuses(items);
    }
}
