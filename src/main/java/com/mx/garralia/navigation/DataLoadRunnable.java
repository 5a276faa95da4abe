/*
 * Loads quick dial items. It first removes orphaned rows, then reads the local list and filters it
 * if it is non-null. The result, which may be null, goes to the home view's handler as message
 * 105, where it replaces the items.
 */
package com.mx.garralia.navigation;

import android.os.Message;

import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;

final class DataLoadRunnable implements Runnable {
	final MxHomeView homeView;

	DataLoadRunnable(MxHomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void run() {
		homeView.getContext();
		QuickDialDao.removeOrphanedItems();

		ArrayList<QuickDialItemData> data = null;
		data = this.homeView.loadLocalData();
		if (data != null) {
			data = MxHomeView.filterValidItems(data);
		}
		DebugLog.d();
		Message msg = homeView.handler.obtainMessage();
		msg.what = 105;
		msg.obj = data;
		homeView.handler.sendMessage(msg);
	}
}
