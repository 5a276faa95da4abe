/*
 * Stand-in for the Kochava install-attribution tracker (an ad-tracking service that no registry
 * serves): it keeps the app id and debug flags it is given and reports nothing.
 */
package com.kochava.android.tracker;

import android.content.Context;

public class Feature {

    private static boolean errorDebug;
    private static boolean debug;

    private final String appGuid;

    public Feature(Context context, String appGuid) {
        this.appGuid = appGuid;
    }

    public static void setErrorDebug(boolean enabled) {
        errorDebug = enabled;
    }

    public static void enableDebug(boolean enabled) {
        debug = enabled;
    }
}
