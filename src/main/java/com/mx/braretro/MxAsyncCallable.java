package com.mx.braretro;

import java.util.concurrent.Callable;

final class MxAsyncCallable implements Callable<Void>{
	final MainThreadHandler owner;
	final MxTask task;
	
	MxAsyncCallable(MainThreadHandler owner,MxTask task){
		this.owner = owner;
		this.task = task;
	}
	
	/**
	 * Exceptions from execute are captured by the FutureTask, not thrown to the pool.
	 */
	public final Void call() throws Exception {
		task.execute();
		return null;
	}
}
