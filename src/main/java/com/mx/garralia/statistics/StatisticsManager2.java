package com.mx.garralia.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the user's actions by event type and id until they are reported.
 */
public final class StatisticsManager2 {

    private static StatisticsManager2 instance = null;

    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    private StatisticsManager2() {
    }

    public static synchronized StatisticsManager2 getInstance() {
        if (instance == null) {
            instance = new StatisticsManager2();
        }
        return instance;
    }

    public final synchronized void recordEvent(int type, int id) {
        String key = type + ":" + id;
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
    }
}
