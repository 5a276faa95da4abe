/*
 * A lazily created singleton around the "activation" SharedPreferences. trackUrl writes first_url
 * and first_time only while first_url is absent, so the first recorded page and its time stay
 * fixed after that.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Activation tracking for an outside service: the first page the browser opens marks it as
 * activated. The first URL and its time are kept in the "activation" preferences; nothing is
 * sent.
 */
public final class ActivationTracker {

    private static ActivationTracker instance = null;

    private final SharedPreferences prefs;

    private ActivationTracker(Context context) {
        // The application context is kept, so the singleton holds on to no activity.
        prefs = context.getApplicationContext().getSharedPreferences("activation", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The context of any
     * later call is ignored.
     */
    public static synchronized ActivationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivationTracker(context);
        }
        return instance;
    }

    /** Records url as the activating page if no page has been recorded yet. */
    public void trackUrl(String url) {
        if (!prefs.contains("first_url")) {
            // The time is in milliseconds since the epoch. apply writes to disk in the background.
            prefs.edit().putString("first_url", url).putLong("first_time", System.currentTimeMillis()).apply();
        }
    }
}
