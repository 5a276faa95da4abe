/*
 * Listens for broadcasts and handles only ACTION_REFRESH; every other action is ignored. A
 * matching broadcast is passed to a GoWidgetUpdateTask together with this receiver, the context
 * and the intent.
 */
package com.mx.garralia.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the home-screen widget's request to refresh the reader (ACTION_REFRESH, sent by
 * MxWidgetView every 30 minutes with its widget id). ReaderManager refreshes in the background
 * (GoWidgetUpdateTask); when it ends, GoWidgetReaderCallback broadcasts "updateview" for that id.
 */
public class MxGoWidgetReciever extends BroadcastReceiver {

	public static final String ACTION_REFRESH = "com.gau.go.golauncherex.gowidget.reader.refresh";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_REFRESH.equals(intent.getAction())) {
			// run() is called directly, so the task starts inside onReceive, on the receiving
			// thread.
			new GoWidgetUpdateTask(this, context, intent).run();
		}
	}
}
