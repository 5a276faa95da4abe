/*
 * Startup task, queued by HistoryDatabase.scheduleStartupTasks, that rewrites status 3 to 0 across
 * the history table; errors from execSQL are not caught here.
 */
package com.mx.garralia.history;

import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.util.DebugLog;

/**
 * Resets history rows that still carry the legacy status 3 to normal.
 */
final class LegacyStatusUpdater implements Runnable {
    private static final String UPDATE_LEGACY_STATUS_SQL
            = "UPDATE history SET status=0 WHERE status=3";

    @Override
    public final void run() {
        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getCurrentDatabase();

        String tag = HistoryDatabase.TAG;
        String msg = "updateLegacyStatus "
                + UPDATE_LEGACY_STATUS_SQL + ";ThreadInfo=" + Thread.currentThread();
        DebugLog.info();

        // Once status 3 is gone, isOpening no longer reports these rows as opening, since 3 has
        // the bit of value 2 set.
        db.execSQL(UPDATE_LEGACY_STATUS_SQL);
    }
}
