/*
 * Runs Runnables on one background HandlerThread through static helpers that share a single
 * Handler, so tasks run one at a time in queue order. getInstance must have run once before any
 * post, postAtFront, postDelayed or remove, because the static handler is assigned only in the
 * constructor.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.mx.garralia.util.DebugLog;

/**
 * 异步操作队列
 */
public final class AsyncQueue{
	
	
    private static AsyncQueue instance = null;

    private static Handler handler = null;
    
    private HandlerThread thread;
    
    
    private AsyncQueue(){
        thread = new HandlerThread("IOAsyncQueueThread");
        thread.start();

        // getLooper waits until the started thread has prepared its looper, so the handler below
        // is bound to that thread.
        Looper looper = thread.getLooper();
        handler = new AsyncQueueHandler(this,looper);
        handler.sendEmptyMessage(1);
        
    }

    public final static AsyncQueue getInstance(){

        if(instance == null){
            instance = new AsyncQueue();
        }
        return instance;
    }
    
    
    public final static void post(final Runnable run){
    	
        if(run != null){
        	boolean result = handler.post(run);
        	
        	String message = "post result = " + result;
        	DebugLog.logDebug();
        	
        }
                
    }
    
    public final static void postAtFront(final Runnable run){
    	
        if(run != null){
        	// Puts run ahead of everything already queued, though a task that is already running
        	// finishes first.
        	boolean result = handler.postAtFrontOfQueue(run);
        	String message = "postAtFrontQueue result=" + result;
        	DebugLog.logDebug();
        }
                
    } 
    
    public final static void postDelayed(final Runnable run,long delay){
    	
        if(run != null){
        	boolean result = handler.postDelayed(run, delay);
        	String message = "postDelayed result = " + result;
        	DebugLog.logDebug();
        }
                
    } 

    public final static void remove(final Runnable run){
    	
    	handler.removeCallbacks(run);
    }

}
