/*
 * Handler on the AsyncQueue looper that only logs each message and defers to the base class;
 * posted Runnables are run by Handler dispatch and never reach handleMessage.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mx.garralia.util.DebugLog;

final class AsyncQueueHandler extends Handler {

	final AsyncQueue queue;
	
	AsyncQueueHandler(AsyncQueue queue,Looper looper) {
		super(looper);
		this.queue = queue;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		String message = "Handle Message msg =" + msg;
		DebugLog.logDebug();

		super.handleMessage(msg);
	}

};
