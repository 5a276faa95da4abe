package com.mx.garralia.statistics;

import android.content.Context;

/**
 * Page statistics; it records once init has given it the app's context.
 */
public final class StatisticsManager {

    private static StatisticsManager instance = null;

    public boolean enabled = false;

    private Context context;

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
}
