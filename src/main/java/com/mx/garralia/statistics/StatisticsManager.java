/*
 * Collects page starts and finished cloud-transfer events in memory for the life of the process,
 * through the one shared instance from getInstance. Nothing is counted until init supplies a
 * Context and sets enabled. submitEvent takes each event out of StatisticsRecorder's map before it
 * keeps the event.
 */
package com.mx.garralia.statistics;

import android.content.Context;

import com.mx.garralia.statistics.record.StatisticsRecorder;
import com.mx.garralia.statistics.record.event.StatisticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Page statistics and the events of the cloud transfers; it records once init has given it the
 * app's context.
 */
public final class StatisticsManager {

    private static StatisticsManager instance = null;

    /**
     * Public and settable; while it is false, recordPageStart and submitEvent drop their input.
     */
    public boolean enabled = false;

    private Context context;

    private int pageStarts = 0;

    private final List<StatisticsEvent> events = new ArrayList<StatisticsEvent>();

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

    /**
     * Keeps an event that StatisticsRecorder handed out and the caller has filled in; the
     * recorder lets it go, so the next transfer of the same key starts a new one.
     */
    public final synchronized void submitEvent(StatisticsEvent event) {
        // This runs before the enabled check, so the recorder forgets the event even when it is
        // not kept here.
        StatisticsRecorder.remove(event);
        if (enabled) {
            events.add(event);
        }
    }
}
