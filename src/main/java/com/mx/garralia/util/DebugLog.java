/*
 * Logs where it was called from. Each public method only picks a priority and calls write, which
 * reads the stack to find its caller. Many names map to the same five priorities, with ASSERT for
 * fatal, so different names give the same output.
 */
package com.mx.garralia.util;

import android.util.Log;

/**
 * Log calls without arguments. Each call writes the calling class as the tag and the calling
 * method and line as the message, at the level its name says.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void verbose() {
        write(Log.VERBOSE);
    }

    public static void v() {
        write(Log.VERBOSE);
    }

    public static void trace() {
        write(Log.VERBOSE);
    }

    public static void debug() {
        write(Log.DEBUG);
    }

    public static void logDebug() {
        write(Log.DEBUG);
    }

    public static void d() {
        write(Log.DEBUG);
    }

    public static void log() {
        write(Log.DEBUG);
    }

    public static void checkpoint() {
        write(Log.DEBUG);
    }

    public static void logMatch() {
        write(Log.DEBUG);
    }

    public static void info() {
        write(Log.INFO);
    }

    public static void logInfo() {
        write(Log.INFO);
    }

    public static void i() {
        write(Log.INFO);
    }

    public static void notice() {
        write(Log.INFO);
    }

    public static void success() {
        write(Log.INFO);
    }

    public static void logProviderChange() {
        write(Log.INFO);
    }

    public static void warn() {
        write(Log.WARN);
    }

    public static void warning() {
        write(Log.WARN);
    }

    public static void logWarning() {
        write(Log.WARN);
    }

    public static void error() {
        write(Log.ERROR);
    }

    public static void logError() {
        write(Log.ERROR);
    }

    public static void fatal() {
        write(Log.ASSERT);
    }

    /** Element 0 is this method, 1 the public method, 2 its caller. */
    private static void write(int priority) {
        // Index 2 holds only while each public method calls write directly; any extra wrapper in
        // between would log the wrapper instead of the caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        // Drops the package: "com.a.Foo" gives the tag "Foo", and a nested class keeps its
        // "Outer$Inner" form.
        String tag = className.substring(className.lastIndexOf('.') + 1);
        // The message is only the method and the line, e.g. "onCreate:42"; the line is negative
        // when the class carries no line information.
        Log.println(priority, tag, caller.getMethodName() + ":" + caller.getLineNumber());
    }
}
