/*
 * One history row as read by HistoryDatabase.loadGroups, with a lazily cached day start and host
 * that grouping uses.
 */
package com.mx.garralia.history;

import com.mx.util.DateUtils;
import com.mx.garralia.util.HashUtils;

public final class HistoryItem implements Comparable {
    public int rowId;
    public String title;
    public String url;
    public int status;
    public long time;
    public int visits;
    public byte[] favicon;

    private long dayStartCache = -1;
    private String hostCache = null;

    @Override
    public final int compareTo(Object o) {
        // Compares the other item's time with this one, so sorting puts the newest first; the
        // argument must be a HistoryItem or the cast fails.
        return Long.compare(((HistoryItem) o).time, this.time);
    }

    public final long getDayStart() {
        // -1 marks the day start as not yet computed; the cache is not refreshed if time changes
        // later.
        if (dayStartCache == -1) {
            dayStartCache = DateUtils.getDayStart(this.time);
        }

        return dayStartCache;
    }

    public final String getHost() {
        if (hostCache == null) {
            hostCache = HashUtils.getHost(this.url);
        }

        return hostCache;
    }

    public final boolean isOpening() {
        // True when the bit of value 2 is set, so for status 2 and 3 but not for 0 or 1.
        return ((status & 2) == 2);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("HistoryItem [rowId=").append(rowId);
        builder.append(", title=").append(title);
        builder.append(", url=").append(url);
        builder.append(", status=").append(status);
        builder.append(", time=").append(time);
        builder.append(", visits=").append(visits);
        builder.append(", date=").append(dayStartCache);
        builder.append(", host=").append(hostCache);
        builder.append("]");
        return builder.toString();
    }

}
