/*
 * Value holder for one statistics event: key and type are fixed at construction and the time is
 * stamped then, while data and payload are filled in later.
 */
package com.mx.garralia.statistics.record.event;

/**
 * One recorded statistics event: what it is about (key), its type and when it was first
 * recorded, with the data the recording code fills in.
 */
public final class StatisticsEvent {

    public final String key;

    public final int type;

    /**
     * Wall-clock milliseconds at construction.
     */
    public final long time;

    public final DownloadStatData data = new DownloadStatData();

    /** The data of a cloud message event: SendMessageEvent (type 2), DeleteFileEvent (type 3) or FetchPushEvent (type 5). */
    public Object payload;

    public StatisticsEvent(String key, int type) {
        this.key = key;
        this.type = type;
        this.time = System.currentTimeMillis();
    }
}
