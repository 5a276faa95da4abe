/*
 * Unit of work with an integer id whose lifecycle is reported through an optional Handler. begin
 * sends a message with arg1 set to 0. finish sends arg1 1, arg2 100 and the stored result, then
 * calls onFinished. publishProgress sends the progress in arg1. Every message's what is the task
 * id.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MxTask {

	private int status = -1;

	protected boolean enabled = true;

	protected Handler handler = null;

	private Object result = null;

	int taskId = 0;

	protected abstract void execute();
	
	public boolean isCancellable(){
		return false;
	}
	
	protected void onFinished(){
	}
	

	/**
	 * With ui true, the handler is a TaskHandler on the calling thread's looper, so this
	 * constructor must run on a thread that has one.
	 */
	public MxTask(int taskId,boolean ui, boolean enabled) {
		this.taskId = taskId;
		this.enabled = enabled;
		if(ui){
			this.handler = new TaskHandler(this, Looper.myLooper());
		}
		
	}
	
	public MxTask(Handler handler,int taskId){
		this.handler = handler;
		this.taskId = taskId;
	}

	public MxTask(int taskId) {
		this(taskId, false, true);
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public final int getId() {
		return this.taskId;
	}

	/**
	 * Two tasks with the same id are equal, whatever their type or state.
	 */
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj != null && obj instanceof MxTask) {
			equal = ((MxTask) obj).taskId == this.taskId;
		}
		return equal;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	// status 1: finished
	final void finish(){
		status = 1;
		if(handler != null){
			Message message = handler.obtainMessage(this.taskId, 1, 100,result);
			message.sendToTarget();
		}
		onFinished();
	}
	
	// status 0: running
	final void begin(){
		status = 0;
		if(handler != null){
			Message message = handler.obtainMessage(this.taskId, 0, 0);
			message.sendToTarget();
		}
	}
	
	protected final void setResult(Object result){
		this.result = result;
	}
	
	/**
	 * Throws when the task has no handler; otherwise the message carries only the progress value.
	 */
	public final void publishProgress (int progress) {
		if(handler == null){
			throw new IllegalStateException("this task not associate with ui");
		}
		Message message = Message.obtain(handler,this.getId());
		message.arg1 = progress; //progress
		message.obj = null;
		message.sendToTarget();
	}

}
