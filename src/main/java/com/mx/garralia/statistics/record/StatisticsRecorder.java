/*
 * Hands out one shared StatisticsEvent per type and key, so the separate steps of a transfer write
 * into the same object until StatisticsManager.submitEvent calls remove. obtainEvent creates the
 * event with a payload that depends on its type. The map is static, and both methods lock on the
 * class.
 */
package com.mx.garralia.statistics.record;

import com.mx.garralia.statistics.record.event.DeleteFileEvent;
import com.mx.garralia.statistics.record.event.FetchPushEvent;
import com.mx.garralia.statistics.record.event.SendMessageEvent;
import com.mx.garralia.statistics.record.event.StatisticsEvent;

import java.util.HashMap;

/**
 * Keeps the statistics events of the cloud transfers in memory, one per key (a server path) and
 * type, so that the steps of one transfer fill in the same event. Type 2 is a message sent to a
 * device, type 3 a download started (or a file message deleted), type 4 its data, type 5 a fetch
 * of the offline messages.
 */
public final class StatisticsRecorder {

    private static final HashMap<String, StatisticsEvent> events = new HashMap<String, StatisticsEvent>();

    private StatisticsRecorder() {
    }

    /** The event of key and type, made on first use. */
    public static synchronized StatisticsEvent obtainEvent(String key, int type) {
        // The type leads the map key, so the same path under types 3 and 4 gives two separate
        // events.
        String name = type + ":" + key;
        StatisticsEvent event = events.get(name);
        if (event == null) {
            event = new StatisticsEvent(key, type);
            // Types without a branch, such as 4, get a null payload; for them only data is filled
            // in.
            if (type == 2) {
                event.payload = new SendMessageEvent();
            } else if (type == 3) {
                event.payload = new DeleteFileEvent();
            } else if (type == 5) {
                event.payload = new FetchPushEvent();
            }
            events.put(name, event);
        }
        return event;
    }

    /** Forgets the event, once it has been submitted. */
    public static synchronized void remove(StatisticsEvent event) {
        // Rebuilds the key from the event's own fields, so it matches the key obtainEvent used.
        events.remove(event.type + ":" + event.key);
    }
}
