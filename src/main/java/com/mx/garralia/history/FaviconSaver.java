/*
 * Background task that stores a page's favicon, encoded as PNG bytes, in the history table for
 * every row whose URL contains the page's host. HistoryDatabase.saveFavicon queues it with a
 * delay, and it writes through the shared current database.
 */
package com.mx.garralia.history;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.HashUtils;

import java.io.ByteArrayOutputStream;

final class FaviconSaver implements Runnable {
    final Bitmap bitmap;
    final String url;

    FaviconSaver(Bitmap bitmap, String url) {
        this.bitmap = bitmap;
        this.url = url;
    }

    @Override
    public final void run() {
        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getCurrentDatabase();

        ContentValues cv = new ContentValues();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        cv.put("favicon", baos.toByteArray());
        String host = HashUtils.getHost(url);

        long startTime = System.currentTimeMillis();
        try {
            // The host is used as a substring pattern, so host a.com also updates rows for
            // data.com/x; rows holds how many rows changed.
            int rows = db.update("history", cv, "url LIKE ?",
                    new String[] { "%" + host + "%" });
            long endTime = System.currentTimeMillis();
            String tag = HistoryDatabase.TAG;
            String msg = "update favicon; [" + rows + "] rows; [" + (endTime - startTime) + "] ms; url:" + host
                    + "ThreadInfo=" + Thread.currentThread();
            DebugLog.debug();
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        }
    }
}
