/*
 * One section of the history list: a day group holding items whose day start equals date, or a
 * special group holding items that are opening. Items inside are bucketed by host into
 * HistoryHostGroup entries, and getItems flattens those buckets into one list sorted newest first.
 */
package com.mx.garralia.history;

import com.mx.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;

public final class HistoryGroup {
    public static int TYPE_SPECIAL = 0;
    public static int TYPE_DEFAULT = 1;

    public String title;
    public int type = TYPE_DEFAULT;
    public long date;
    public ArrayList<HistoryHostGroup> hostGroups = new ArrayList<>();

    private ArrayList<HistoryItem> cachedItems = null;

    public HistoryGroup() {
    }

    public HistoryGroup(int type) {
        this.type = type;
    }

    public final boolean addIfMatches(HistoryItem history) {
        // A special group would also match on date, but groupHistory never sets its date, so there
        // it takes opening items only.
        boolean matches = (type == TYPE_SPECIAL && history.isOpening()) || (date == history.getDayStart());
        if (matches) {
            addToGroup(history);
        }

        return matches;
    }

    public final void addToGroup(HistoryItem history) {
        boolean foundHostGroup = false;
        for (HistoryHostGroup hostGroup : hostGroups) {
            // Host groups match on equal host strings; an item whose host is null never matches
            // and always starts a new host group.
            boolean match = (hostGroup.host != null && hostGroup.host.equals(history.getHost()));
            if (match) {
                hostGroup.addHistory(history);
                foundHostGroup = true;
                break;
            }
        }

        if (!foundHostGroup) {
            // A new host group takes its URL, title, favicon and first visit time from the first
            // item added to it.
            HistoryHostGroup historyHostGroup = new HistoryHostGroup();
            historyHostGroup.url = history.url;
            historyHostGroup.title = history.title;
            historyHostGroup.host = history.getHost();
            historyHostGroup.firstVisitTime = history.time;
            historyHostGroup.favicon = history.favicon;
            historyHostGroup.addHistory(history);

            hostGroups.add(historyHostGroup);
        }
    }

    public final void setDate(long time) {
        this.date = DateUtils.getDayStart(time);
    }

    public final ArrayList<HistoryItem> getItems() {
        // The list is built once and then reused, so items added afterwards are not in it; call
        // this after the group is filled.
        if (cachedItems == null) {
            cachedItems = new ArrayList<>();

            for (HistoryHostGroup group : hostGroups) {
                cachedItems.addAll(group.histories);
            }

            Collections.sort(cachedItems);
        }

        return cachedItems;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("HistoryGroup [title=").append(title);
        builder.append(", type=").append(type);
        builder.append(", date=").append(date);
        builder.append(", historyHostGroups=").append(hostGroups);
        builder.append("]");

        return builder.toString();
    }
}
