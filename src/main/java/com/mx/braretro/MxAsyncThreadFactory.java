/*
 * Thread factory that names each new thread "MxAsyncTask #n", with n counting up from 1 across
 * this factory's threads.
 */
package com.mx.braretro;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class MxAsyncThreadFactory implements ThreadFactory {
	final MainThreadHandler pool;
	private final AtomicInteger threadNumber;
	MxAsyncThreadFactory(MainThreadHandler pool){
		this.pool = pool;
		this.threadNumber = new AtomicInteger(1);
	}
	
	/**
	 * getAndIncrement keeps the numbers distinct when threads are created concurrently.
	 */
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "MxAsyncTask #" + this.threadNumber.getAndIncrement());
		return thread;
	}
}
