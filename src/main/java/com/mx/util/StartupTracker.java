/*
 * Writes one info log line with the CPU time the process has used up to the moment finish is
 * called.
 */
package com.mx.util;

import android.os.Process;
import android.util.Log;

/**
 * Logs how long the app took to start.
 */
public final class StartupTracker {

    private StartupTracker() {
    }

    /** Called when startup is done: logs the CPU time the process has used so far. */
    public static void finish() {
        // This counts CPU time only, so time spent waiting or sleeping during startup does not
        // show in the figure.
        Log.i("StartupTracker", "startup finished after " + Process.getElapsedCpuTime() + " ms of CPU time");
    }
}
