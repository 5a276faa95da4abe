/*
 * Bucket of history items that share one host within a HistoryGroup, tracking the range of their
 * visit times.
 */
package com.mx.garralia.history;

import java.util.ArrayList;

public final class HistoryHostGroup {
    public String title;
    public String host;
    public String url;
    public long lastVisitTime;
    public long firstVisitTime;
    public long earliestTime;
    public long latestTime;
    public byte[] favicon;
    public ArrayList<HistoryItem> histories = new ArrayList<>();

    /**
     * The first item sets both earliest and latest time and later items widen the range.
     * lastVisitTime is the time of the item added last, not the largest: adding 80 then 30 leaves
     * latestTime 80 but lastVisitTime 30.
     */
    public final void addHistory(HistoryItem history) {
        if (histories.size() == 0) {
            earliestTime = history.time;
            latestTime = history.time;
        }

        if (history.time < earliestTime) {
            earliestTime = history.time;
        } else if (history.time > latestTime) {
            latestTime = history.time;

        }

        histories.add(history);
        lastVisitTime = history.time;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("HistoryHostGroup [title=").append(title);
        builder.append(", host=").append(host);
        builder.append(", url=").append(url);
        builder.append(", hostHistories=").append(histories);
        builder.append("]");
        return builder.toString();
    }
}
