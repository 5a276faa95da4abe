/*
 * A lazily created singleton that keeps in-memory counters keyed by a kind prefix and a name, plus
 * a snapshot of the default preferences. init must run before trackSettings, which reads the
 * preferences through the stored context, while the counters need no context. Nothing is
 * persisted, so the counts last only as long as the process.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage tracking for the analytics service. That service is outside the app, so what is tracked
 * stays here and nothing is sent.
 */
public final class AnalyticsTracker {

    private static AnalyticsTracker instance = null;

    private Context context;

    private Map<String, Object> settings;

    /**
     * Keys look like "screen:home" or "button:back", so the same name counts separately under each
     * kind.
     */
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
    }

    /** Takes a copy of the user's settings as they are now. */
    public synchronized void trackSettings() {
        // The snapshot is a copy, so later preference edits do not change it.
        settings = new HashMap<String, Object>(PreferenceManager.getDefaultSharedPreferences(context).getAll());
    }

    /** Counts a view of the named screen. */
    public synchronized void trackScreen(String screen) {
        count("screen:" + screen);
    }

    /** Counts a press of the named button. */
    public synchronized void trackButtonPress(String button) {
        count("button:" + button);
    }

    /** Counts a launch of the named item. */
    public synchronized void trackLaunchTimes(String name) {
        count("launch:" + name);
    }

    /**
     * Not synchronized itself. Every caller is a synchronized method, which guards the map.
     */
    private void count(String key) {
        Integer n = counts.get(key);
        // The first call for a key stores 1 and the next stores 2. A missing key counts as 0.
        counts.put(key, n == null ? 1 : n + 1);
    }
}
