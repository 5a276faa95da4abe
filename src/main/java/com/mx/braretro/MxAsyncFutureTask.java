/*
 * Wraps an MxTask in a FutureTask whose callable runs execute. run registers the task in the
 * owner's runningTasks map by id and calls begin before executing. done, which FutureTask calls
 * after completion, failure or cancellation, calls finish and removes that entry.
 */
package com.mx.braretro;

import com.mx.garralia.util.DebugLog;

import java.util.concurrent.FutureTask;

final class MxAsyncFutureTask extends FutureTask<Void> {

	final MainThreadHandler owner;
	MxTask task;

	public MxAsyncFutureTask(MainThreadHandler owner, MxTask task) {
		super(new MxAsyncCallable(owner, task));
		this.owner = owner;
		this.task = task;
	}

	protected final void done() {
		String message = "task[" + task.getId() + "] done";
		DebugLog.verbose();
		task.finish();
		owner.runningTasks.remove(Integer.valueOf(task.getId()));
	}

	public final void run() {
		String message = "task[" + task.getId() + "] going to start ...";
		DebugLog.verbose();
		owner.runningTasks.put(task.getId(),this);
		task.begin();
		super.run();
	}
}
