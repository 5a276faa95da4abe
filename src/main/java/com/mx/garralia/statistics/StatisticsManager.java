package com.mx.garralia.statistics;

import android.content.Context;

/**
 * Page statistics; it records once init has given it the app's context.
 */
public final class StatisticsManager {

    private static StatisticsManager instance = null;

    public boolean enabled = false;

    private Context context;

    private int pageStarts = 0;

    private StatisticsManager() {
    }

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public final void init(Context context) {
        this.context = context;
        enabled = true;
    }

    /** Counts one more page started; only once init has run. */
    public final synchronized void recordPageStart() {
        if (enabled) {
            pageStarts++;
        }
    }
}
