/*
 * Static data access for the browser's history table: recording visits, saving favicons, tracking
 * which rows are open, searching and grouping entries for display, trimming and deleting. Every
 * method goes through the current database from BrowserDatabaseHelper; some only post Runnable
 * tasks to AsyncQueue, which later call updateQuickAddFlag or run SQL of their own. The status
 * column carries the open state that updateStatuses, resetPendingStatus and the startup tasks
 * rewrite, and loadGroups builds the day and open groups the history view shows.
 */
package com.mx.garralia.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DbColumns;
import com.mx.garralia.navigation.QuickDialDao;
import com.mx.braretro.AsyncQueue;
import com.mx.util.DateUtils;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;

public final class HistoryDatabase {
    public static String TAG = "HistoryDbWrapper";

    /**
     * Number of most recently visited rows that HistoryTrimmer keeps.
     */
    public static int MAX_HISTORY_ROWS = 300;
    /**
     * Row LIMIT for the most-visited, search and group queries.
     */
    public static int QUERY_LIMIT = 100;

    /**
     * Sets every row with status 1 or 2 back to 0 inside one transaction, so both updates are
     * committed together or neither is.
     */
    public static void resetPendingStatus() {
        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getCurrentDatabase();

        db.beginTransaction();
        try {
            db.execSQL("UPDATE history SET status=0 WHERE status=2");

            db.execSQL("UPDATE history SET status=0 WHERE status=1");

            db.setTransactionSuccessful();

            String tag = TAG;
            DebugLog.info();
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Queues the startup status rewrite and the legacy status reset at the front of AsyncQueue,
     * and the table trim after a delay of 1000.
     */
    public static void scheduleStartupTasks() {
        AsyncQueue.getInstance().postAtFront(new StartupStatusMarker());
        AsyncQueue.getInstance().postAtFront(new LegacyStatusUpdater());
        AsyncQueue.getInstance().postDelayed(new HistoryTrimmer(), 1000);
    }

    /**
     * Counts a visit: a row with the same URL visited since the start of today gets visits raised
     * by one and last_visit set to now; otherwise a new row with one visit is inserted. For
     * example, visits at 09:00 and 14:00 on one day leave one row with visits 2, and a visit the
     * next day adds a second row. A null or empty URL does nothing.
     */
    public static void recordVisit(final String url, final String title) {
        final long currentTime = System.currentTimeMillis();
        boolean updatedRow = false;

        if (!TextUtils.isEmpty(url)) {
            BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
            SQLiteDatabase db = dbHelper.getCurrentDatabase();

            // Rows from earlier days never match, so each day gets its own row per URL.
            long day = DateUtils.getDayStart(System.currentTimeMillis());

            Cursor cursor = db.query("history", DbColumns.historyColumns,
                    "url= ? AND last_visit>=?" ,
                    new String[]{ url, day + "" },
                    null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        long rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        int visits = cursor.getInt(cursor.getColumnIndexOrThrow("visits"));

                        ContentValues values = new ContentValues();
                        values.put("visits", visits + 1);
                        values.put("last_visit", currentTime);

                        db.update("history", values, "_id=" + rowId, null);

                        updatedRow = true;
                    }
                } catch (SQLiteDiskIOException e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            // Also reached when the update above throws a disk I/O error, since updatedRow is then
            // still false.
            if (!updatedRow) {
                db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();

                ContentValues values = new ContentValues();
                values.put("last_visit", currentTime);
                values.put("visits", 1);
                values.put("title", title);
                values.put("url", url);

                try {
                    db.insert("history", null, values);
                } catch (SQLiteDiskIOException e) {
                    e.printStackTrace();
                }

                // A newly inserted URL that is in the quick dial gets add_to_qa set to 1 on every
                // row with that URL.
                if (QuickDialDao.containsUrl(url)) {
                    updateQuickAddFlag(url, 1);
                }
            }
        }
    }

    /**
     * Ignores a null bitmap or empty URL; otherwise hands the write to FaviconSaver, posted with a
     * delay of 1000.
     */
    public static void saveFavicon(String url, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(url)) {
            return;
        }

        AsyncQueue.getInstance().postDelayed(new FaviconSaver(bitmap, url), 1000);
    }

    /**
     * 根据当前活动窗口打开的网页更新history状态.
     *
     * @param urls 当前活动窗口打开网页集合
     */
    public static void updateStatuses(ArrayList<String> urls) {
        // Rows now at status 1 whose URL is absent from urls drop to 0; a URL that is present is
        // removed from urls, so the caller's list changes. The URLs left over are set to status 1
        // on rows visited since the start of today. Example: urls [a, b] with status-1 rows for a
        // and c sets c to 0, removes a, then marks today's rows for b.
        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getCurrentDatabase();

        Cursor openedHistorys = db.query("history", DbColumns.historyColumns,
                "status = 1", null, null, null, null);
        if (openedHistorys != null) {
            try {
                int idIndex = openedHistorys.getColumnIndexOrThrow("_id");
                int urlIndex = openedHistorys.getColumnIndexOrThrow("url");

                ContentValues cv = new ContentValues();
                cv.put("status", 0);

                String url;
                String columnId;
                for (boolean success = openedHistorys.moveToFirst(); success; success = openedHistorys.moveToNext()) {
                    url = openedHistorys.getString(urlIndex);
                    int index = urls.indexOf(url);

                    if (index == -1) {
                        columnId = openedHistorys.getString(idIndex);
                        db.update("history", cv, "_id=?", new String[]{columnId});
                    } else {
                        // Removes one occurrence only, so a URL listed twice still reaches the
                        // second update.
                        urls.remove(index);
                    }
                }
            } catch (SQLiteDiskIOException e) {
                e.printStackTrace();
            } finally {
                openedHistorys.close();
            }
        }

        int N = urls.size();
        if (N > 0) {
            // Builds one url=? placeholder per remaining URL, for two URLs (url=? OR url=?), bound
            // to the list in order below.
            String where = "(";
            for (int i = 0; i < N; i++) {
                if (i > 0) {
                    where += " OR ";
                }
                where += "url=?";
            }

            where += ")";
            long day = DateUtils.getDayStart(System.currentTimeMillis());
            where += " AND last_visit>=" + day;

            String sql = "UPDATE history SET status=1 WHERE " + where;
            try {
                db.execSQL(sql, urls.toArray(new String[urls.size()]));
            } catch (SQLiteDiskIOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns up to QUERY_LIMIT rows ordered by visit count, leaving out URLs that appear in
     * mxquickdial with deletable 0; the caller owns the cursor and must close it.
     */
    public static Cursor queryMostVisited() {
        BrowserDatabaseHelper dbh = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbh.getCurrentDatabase();

        String where = "url NOT in (SELECT url FROM mxquickdial WHERE deletable= 0)";

        String limit = QUERY_LIMIT + "";
        Cursor cursor = db.query("history", DbColumns.historyColumns, where, null, null, null,
                "visits DESC", limit);

        return cursor;
    }

    public static Cursor searchHistory(String constraint) {
        // Wraps the text in % wildcards for a substring match on title or URL; % or _ inside the
        // text also act as LIKE wildcards. Results come newest first, at most QUERY_LIMIT rows.
        constraint = "%" + constraint + "%";

        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getCurrentDatabase();
        String limit = QUERY_LIMIT + "";

        Cursor cursor = db.query("history", DbColumns.historyColumns, "( title LIKE ? OR url LIKE ? )",
                new String[] { constraint, constraint }, null,
                null, "last_visit DESC", limit);

        return cursor;
    }

    /**
     * Reads the QUERY_LIMIT most recently visited rows and files each one into historyGroups.
     * historyItems caches items by row id across calls, so a row already in it is reused as is
     * rather than rebuilt from the cursor. Because rows arrive newest first, day groups are
     * appended in descending date order.
     */
    public static void loadGroups(SparseArray<HistoryItem> historyItems, ArrayList<HistoryGroup> historyGroups) {
        long startTime = System.currentTimeMillis();

        String limit = QUERY_LIMIT + "";
        BrowserDatabaseHelper dbh = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbh.getCurrentDatabase();

        Cursor cursor = db.query("history", DbColumns.historyColumns, null, null, null, null,
                "last_visit DESC", limit);
        if (cursor != null) {
            int idIndex = cursor.getColumnIndex("_id");
            int titleIndex = cursor.getColumnIndex("title");
            int urlIndex = cursor.getColumnIndex("url");
            int timeIndex = cursor.getColumnIndex("last_visit");
            int visitedCountIndex = cursor.getColumnIndex("visits");
            int statusIndex = cursor.getColumnIndex("status");
            int faviconIndex = cursor.getColumnIndex("favicon");

            while (cursor.moveToNext()) {
                HistoryItem historyItem;
                int rowId = cursor.getInt(idIndex);

                if (historyItems.get(rowId) == null) {
                    historyItem = new HistoryItem();

                    String title = cursor.getString(titleIndex);
                    String url = cursor.getString(urlIndex);
                    long time = cursor.getLong(timeIndex);
                    int visitedCount = cursor.getInt(visitedCountIndex);
                    int status = cursor.getInt(statusIndex);
                    byte[] favicon = cursor.getBlob(faviconIndex);

                    historyItem.rowId = rowId;
                    historyItem.title = title;
                    historyItem.url = url;
                    historyItem.time = time;
                    historyItem.visits = visitedCount;
                    historyItem.status = status;
                    historyItem.favicon = favicon;

                    historyItems.put(rowId, historyItem);
                } else {
                    historyItem = historyItems.get(rowId);
                }

                groupHistory(historyItem, historyGroups);
            }

            cursor.close();
        }

        long endTime = System.currentTimeMillis();
        String tag = TAG;
        String msg = "genHistoryGroups consume time(ms)=" + (endTime - startTime);
        DebugLog.debug();
    }

    /**
     * Adds one item to the matching groups and returns the groups it joined: an open group at the
     * front when the item is opening, and one day group; either is created when no existing group
     * matches. Example: a first item, opening and from today, creates an open group at index 0 and
     * a today group after it; a later non-opening item from today fails the open group, whose date
     * stays 0, and joins the today group.
     */
    private static ArrayList<HistoryGroup> groupHistory(HistoryItem history, ArrayList<HistoryGroup> historyGroups) {
        ArrayList<HistoryGroup> inGroups = new ArrayList<>();

        boolean hasOpening = history.isOpening();
        boolean hasCreateGroup = false;
        boolean hasGetOpeningGroup = false;
        for (HistoryGroup historyGroup : historyGroups) {
            boolean isAdded = historyGroup.addIfMatches(history);

            if (isAdded) {
                inGroups.add(historyGroup);

                // A special group may be followed by the day group, so only a non-special match ends the search
                if (historyGroup.type != HistoryGroup.TYPE_SPECIAL) {
                    hasCreateGroup = true;
                    break;
                }
                hasGetOpeningGroup = true;
            }
        }

        // Inserted at index 0 so the open group stays ahead of all day groups.
        if (hasOpening && !hasGetOpeningGroup) {
            HistoryGroup specialGroup = new HistoryGroup(HistoryGroup.TYPE_SPECIAL);
            specialGroup.title = "notclose";
            specialGroup.addToGroup(history);
            historyGroups.add(0, specialGroup);

            inGroups.add(specialGroup);
        }

        if (!hasCreateGroup) {
            HistoryGroup defaultGroup = new HistoryGroup();
            defaultGroup.setDate(history.time);
            defaultGroup.title = history.getDayStart() + "";

            defaultGroup.addToGroup(history);
            historyGroups.add(defaultGroup);

            inGroups.add(defaultGroup);
        }

        return inGroups;
    }

    /**
     * Queues QuickAddUpdater, which clears add_to_qa to 0 for this URL.
     */
    public static void scheduleQuickAddUpdate(String url) {
        AsyncQueue.getInstance().post(new QuickAddUpdater(url));
    }

    /**
     * Sets add_to_qa on every row with exactly this URL and returns how many rows changed.
     */
    public static int updateQuickAddFlag(String url, int status) {
        BrowserDatabaseHelper dbh = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbh.getCurrentDatabase();

        ContentValues values = new ContentValues();
        values.put("add_to_qa", status);

        int result = db.update("history", values, "url=?", new String[] { url });

        return result;
    }

    /**
     * Queues NavigationStatusSync, which sets add_to_qa to 1 for each URL in the current-language
     * quick dial.
     */
    public static void scheduleNavigationStatusSync() {
        AsyncQueue.getInstance().post(new NavigationStatusSync());
    }

    /**
     * Deletes the row with this _id and returns the number removed, 0 when no row matches.
     */
    public static int deleteHistoryById(int id) {
        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getCurrentDatabase();

        int result = db.delete("history", "_id=?", new String[] { id + "" });
        return result;
    }

    public static int deleteAllHistory() {
        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getCurrentDatabase();
        return db.delete("history", null, null);
    }
}
