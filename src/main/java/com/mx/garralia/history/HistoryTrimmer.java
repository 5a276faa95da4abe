/*
 * Posted by HistoryDatabase.scheduleStartupTasks after a delay; it counts all history rows and,
 * past the cap, deletes the ones with the oldest last_visit.
 */
package com.mx.garralia.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DbColumns;

/**
 * Trims the history table if it contains more than MAX_HISTORY_ROWS.
 */
final class HistoryTrimmer implements Runnable {
    @Override
    public final void run() {
        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getCurrentDatabase();

        Cursor cursor = db.query("history", DbColumns.historyColumns,
                null, null, null, null, "last_visit desc");

        if (cursor != null) {
            try {
                // moveToPosition(MAX_HISTORY_ROWS) succeeds only with at least MAX_HISTORY_ROWS +
                // 1 rows, the same condition as the count check. Example: with a cap of 300 and
                // 305 rows, the subquery keeps the 300 newest _id values and 5 rows are deleted.
                if (cursor.getCount() > HistoryDatabase.MAX_HISTORY_ROWS) {
                    boolean hasMoveToPosition = cursor.moveToPosition(HistoryDatabase.MAX_HISTORY_ROWS);
                    if (hasMoveToPosition) {
                        // Deletes every row that is not among the MAX_HISTORY_ROWS most recent
                        // by last_visit.
                        db.delete("history", "_id NOT IN (SELECT _id FROM history ORDER BY last_visit DESC LIMIT ?)",
                                new String[] { String.valueOf(HistoryDatabase.MAX_HISTORY_ROWS) });
                    }
                }
            } catch (SQLiteDiskIOException e) {
                // A disk I/O error is printed and the cursor is still closed.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }
}
