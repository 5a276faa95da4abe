/*
 * Puts a logging handler in front of the default uncaught-exception handler that was in place when
 * register ran. The exception is written to the Android error log first, then handed to that
 * earlier handler, so whatever it does still happens.
 */
package com.mx.trace;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions, then passes them on to the handler that was installed before.
 */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /** Installs the handler for all threads. */
    public static void register(Context context) {
        // The current default is read before it is replaced, so each call to register adds one
        // more link to the chain and a crash is then logged once per link.
        Thread.setDefaultUncaughtExceptionHandler(
                new ExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("ExceptionHandler", "uncaught exception in thread " + thread.getName(), e);
        // Null when no default handler existed before register; then logging is all that happens.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
