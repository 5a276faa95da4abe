package com.mx.garralia.statistics.record;

import com.mx.garralia.statistics.record.event.StatisticsEvent;

import java.util.HashMap;

/**
 * Keeps the statistics events of the cloud transfers in memory, one per key (a server path) and
 * type, so that the steps of one transfer fill in the same event. Type 3 is a download started,
 * type 4 its data.
 */
public final class StatisticsRecorder {

    private static final HashMap<String, StatisticsEvent> events = new HashMap<String, StatisticsEvent>();

    private StatisticsRecorder() {
    }

    /** The event of key and type, made on first use. */
    public static synchronized StatisticsEvent obtainEvent(String key, int type) {
        String name = type + ":" + key;
        StatisticsEvent event = events.get(name);
        if (event == null) {
            event = new StatisticsEvent(key, type);
            events.put(name, event);
        }
        return event;
    }
}
