/*
 * Saves read-news records in the background to the rss_readed preference. collectReaded copies the
 * store's session items into a snapshot. run then merges that snapshot with the stored JSON array,
 * drops entries older than the age limit, and commits the result. ReadedNewsStore.reset calls them
 * in that order.
 */
package com.mx.garralia.navigation.reader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mx.garralia.cloud.CloudPreferences;
import com.mx.garralia.util.DebugLog;

final class ReadedNewsSaver implements Runnable {
    final ReadedNewsStore owner;
    /**
     * collectReaded adds entries and nothing in this class removes them, so records from earlier
     * collects are merged again on every run.
     */
    HashSet<ReadedNewsRecord> snapshot;

    ReadedNewsSaver(ReadedNewsStore paramReadedNewsStore) {
        owner = paramReadedNewsStore;
        snapshot = new HashSet();
    }

    public final void collectReaded() {
        // One timestamp is shared by every record in a collect. A HashSet add keeps the element
        // already present, so an item already in the snapshot keeps its earlier time.
        long l = System.currentTimeMillis();
        Iterator localIterator = owner.newsItems.iterator();
        while (true) {
            if (!localIterator.hasNext()) {
                return;
            }
            ReaderItem localReaderItem = (ReaderItem) localIterator.next();
            ReadedNewsRecord localReadedNewsRecord = new ReadedNewsRecord(owner, localReaderItem, l);
            snapshot.add(localReadedNewsRecord);
        }
    }

    @Override
    public final void run() {
        long l = System.currentTimeMillis();
        String str1 = CloudPreferences.getPreferences(owner.context, true).getString("rss_readed", "[]");

        try {
            String str2 = "readed news before:" + str1;
            DebugLog.info();
            JSONArray localJSONArray1 = new JSONArray(str1);
            ArrayList localArrayList = new ArrayList();
            int i = 0;
            boolean out = false;
            while (i < localJSONArray1.length()) {
                JSONObject localJSONObject = localJSONArray1.getJSONObject(i);
                ReadedNewsRecord localReadedNewsRecord = new ReadedNewsRecord(owner, localJSONObject);
                // records older than seven days are dropped
                out = System.currentTimeMillis() - localReadedNewsRecord.time >= 604800000L;
                // Stored records whose key is also in the snapshot are skipped here and re-added
                // from the snapshot below, so a key found in both is written once, with the
                // snapshot's copy.
                if ((!out) && (!snapshot.contains(localReadedNewsRecord))) {
                    localArrayList.add(localReadedNewsRecord);
                }
                i += 1;
            }
            localArrayList.addAll(snapshot);
            JSONArray localJSONArray2 = new JSONArray("[]");
            Iterator localIterator = localArrayList.iterator();
            while (localIterator.hasNext()) {
                ReadedNewsRecord localReadedNewsRecord2 = (ReadedNewsRecord) localIterator.next();
                localJSONArray2.put(localReadedNewsRecord2.toJson());
            }
            String str3 = localJSONArray2.toString();
            // The whole list is rewritten as one string. A JSONException anywhere above skips this
            // write and leaves the old value in place.
            CloudPreferences.getPreferences(owner.context, true).edit().putString("rss_readed", str3).commit();

            String str4 = "store readed news:" + str3;
            DebugLog.verbose();
            String str5 = "store readed news cost time(ms):" + (System.currentTimeMillis() - l);
            DebugLog.info();
            return;
        } catch (JSONException localJSONException) {
            String str6 = "" + localJSONException.getMessage();
            DebugLog.warn();
        }
    }
}
