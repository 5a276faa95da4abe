package com.mx.braretro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TaskHandler extends Handler{
	final MxTask task;
	
	TaskHandler(MxTask task,Looper looper){
		super(looper);
		this.task = task;
	}
	
	/**
	 * Messages whose what matches this task's id are swallowed here; nothing else is dispatched.
	 */
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg.what == this.task.getId()){
			// messages addressed to this task need no further handling
		}
	}

}
