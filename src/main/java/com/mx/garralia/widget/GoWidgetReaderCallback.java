/*
 * Runs when the reader refresh finishes. It broadcasts an update-view intent carrying the widget
 * id from the task's original intent, so only the matching widget view reloads.
 */
package com.mx.garralia.widget;

import android.content.Intent;

import com.mx.garralia.navigation.reader.ReaderCallback;

final class GoWidgetReaderCallback implements ReaderCallback{

	final GoWidgetUpdateTask socket;
	GoWidgetReaderCallback(GoWidgetUpdateTask task) {
		this.socket = task;
	}
	@Override
	public void onDone() {
		Intent intent = new Intent("com.gau.go.golauncherex.gowidget.updateview");
		// A missing id is sent as -1.
		intent.putExtra ("com.gau.go.golauncherex.widgetid", socket.intent.getIntExtra("com.gau.go.golauncherex.widgetid", -1));
		socket.context.sendBroadcast(intent);
	}
}
