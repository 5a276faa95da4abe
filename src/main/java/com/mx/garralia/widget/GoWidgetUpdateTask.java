/*
 * Asks ReaderManager to refresh and hands it a GoWidgetReaderCallback built from this task. The
 * callback later uses the task's context and intent to broadcast the update for the requesting
 * widget id.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.content.Intent;

import com.mx.garralia.navigation.reader.ReaderManager;

final class GoWidgetUpdateTask implements Runnable {
	final MxGoWidgetReciever receiver;
	final Context context;
	final Intent intent;

	GoWidgetUpdateTask(MxGoWidgetReciever receiver, Context context, Intent intent) {
		this.receiver = receiver;
		this.context = context;
		this.intent = intent;
	}
  @Override
	public void run() {
		ReaderManager.getInstance(context).refreshWithCallback(
				new GoWidgetReaderCallback(this));
	}
}
