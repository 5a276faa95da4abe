/*
 * Startup task, queued at the front of AsyncQueue by HistoryDatabase.scheduleStartupTasks, that
 * shifts history status values by one step inside a single transaction.
 */
package com.mx.garralia.history;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.util.DebugLog;

/**
 * On startup, marks last-opened history rows as normal and rows that were
 * still open as last-opened.
 */
final class StartupStatusMarker implements Runnable {
    private static final String STARTUP_UPDATE_FROM_LAST_OPENED_TO_NORMAL
            = "UPDATE history SET status=0 WHERE status=2";

    private static final String STARTUP_UPDATE_FROM_OPENING_TO_LAST_OPENED
            = "UPDATE history SET status=2 WHERE status=1";

    @Override
    public final void run() {
        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getCurrentDatabase();

        // Both updates commit together; if either throws a disk I/O error, neither is kept.
        db.beginTransaction();
        try {
            // Order matters: clearing status 2 first keeps rows just moved from 1 to 2 from being
            // cleared in the same run, whereas the reverse order would leave every open row at 0.
            db.execSQL(STARTUP_UPDATE_FROM_LAST_OPENED_TO_NORMAL);
            db.execSQL(STARTUP_UPDATE_FROM_OPENING_TO_LAST_OPENED);

            db.setTransactionSuccessful();

            String tag = HistoryDatabase.TAG;
            String msg = "markHistoryStatusOnStartup last_open->normal && opening --> last_opened ;ThreadInfo="
                    + Thread.currentThread();
            DebugLog.info();
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
