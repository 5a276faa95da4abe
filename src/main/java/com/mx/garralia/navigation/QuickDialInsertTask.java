/*
 * Background task that adds one quick dial and reports the outcome to the DAO's handler, placing
 * the message at the front of its queue. The message carries the context, so the receiver can show
 * feedback.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.os.Message;

final class QuickDialInsertTask implements Runnable {
	final String title;
	final String url;
	final Context context;

	QuickDialInsertTask(String title, String url, Context context) {
		this.title = title;
		this.url = url;
		this.context = context;
	}

	@Override
	public final void run() {
		Message message = QuickDialDao.handler.obtainMessage();
		message.what = 0;
		// The id from addQuickDial is narrowed to int. QuickDialToastHandler reads -2 as failure,
		// reads -1 as a case that gets no toast, and reads any other value as success.
		message.arg1 = (int) QuickDialDao.addQuickDial(this.title, this.url);
		message.obj = this.context;
		QuickDialDao.handler.sendMessageAtFrontOfQueue(message);
	}
}
