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
    /**
     * Keeps the MAX_HISTORY_ROWS most recent rows by last_visit.
     */
    @Override
    public final void run() {
        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getCurrentDatabase();

        Cursor cursor = db.query("history", DbColumns.historyColumns,
                null, null, null, null, "last_visit desc");

        if (cursor != null) {
            try {
                if (cursor.getCount() > HistoryDatabase.MAX_HISTORY_ROWS) {
                    boolean hasMoveToPosition = cursor.moveToPosition(HistoryDatabase.MAX_HISTORY_ROWS);
                    if (hasMoveToPosition) {
                        long rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        // Deletes by _id, not by time. This assumes ids rise with last_visit. With
                        // 301 rows, the row at index 300 (the oldest) and every lower id are
                        // removed.
                        db.delete("history", "_id<=" + rowId, null);
                    }
                }
            } catch (SQLiteDiskIOException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }
}
