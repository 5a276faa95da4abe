/*
 * Process-wide record of which news items have been read. Items read in the current session sit in
 * newsItems. isReaded checks them first and then the rss_readed preference. reset hands the
 * session items to the saver and schedules it to persist them. setContext must be called before
 * isReaded or a save, so that the preferences can be opened.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mx.garralia.cloud.CloudPreferences;
import com.mx.braretro.AsyncQueue;
import com.mx.garralia.util.DebugLog;

final class ReadedNewsStore {
    private static final ReadedNewsStore instance = new ReadedNewsStore();
    Context context;
    /**
     * Session items not yet persisted; the set is cleared on each reset.
     */
    HashSet<ReaderItem> newsItems = new HashSet();
    private ReadedNewsSaver saver = new ReadedNewsSaver(this);

    private ReadedNewsStore() {
    }

    public static ReadedNewsStore getInstance() {
        return instance;
    }

    public final void setContext(Context paramContext) {
        context = paramContext;
    }

    final boolean isReaded(ReaderItem paramReaderItem) {
        // Time 0 is fine here because record equality ignores time.
        ReadedNewsRecord localReadedNewsRecord = new ReadedNewsRecord(this, paramReaderItem, 0L);
        boolean bool = false;
        // items read during this session are not stored yet
        for (ReaderItem sessionItem : newsItems) {
            if (sessionItem != null && new ReadedNewsRecord(this, sessionItem, 0L).equals(localReadedNewsRecord)) {
                bool = true;
                break;
            }
        }
        if (!bool) {
            String str1 = CloudPreferences.getPreferences(context, true).getString("rss_readed", "[]");

            String str4 = paramReaderItem.title + " check readed news:" + str1;
            DebugLog.debug();
            try {
                JSONArray localJSONArray = new JSONArray(str1);
                int i = 0;
                boolean finded = false;
                while (i < localJSONArray.length()) {
                    JSONObject jsonObject = localJSONArray.getJSONObject(i);
                    ReadedNewsRecord localReadedNewsRecord2 = new ReadedNewsRecord(this, jsonObject);
                    // Stored entries match on the section id string and the item id. For example,
                    // a stored sectionId "12" with newsId 7 matches an item in section "12" with
                    // id 7. An empty or unmatched array leaves the result false.
                    finded = localReadedNewsRecord2.sectionId.equals(paramReaderItem.sectionId) && localReadedNewsRecord2.newsId == paramReaderItem.id;
                    if (finded) {
                        break;
                    }
                    i++;
                }
                bool = finded;
            } catch (JSONException localJSONException) {
                String str2 = "" + localJSONException.getMessage();
                DebugLog.error();
                bool = false;
            }
        }
        String str3 = paramReaderItem.title + " news readed:" + bool;
        DebugLog.debug();
        return bool;
    }

    public final void addNews(ReaderItem paramReaderItem) {
        newsItems.add(paramReaderItem);
    }

    public final void reset() {
        // The collect must come before the clear, or the snapshot would be empty.
        saver.collectReaded();
        newsItems.clear();

        // The saver is removed before it is posted at the front, so the same runnable is not
        // queued twice.
        AsyncQueue.getInstance().remove(saver);
        AsyncQueue.getInstance().postAtFront(saver);
    }
}
