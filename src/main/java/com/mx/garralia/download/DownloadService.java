/*
 * Runs at most one worker thread, which repeatedly takes the oldest queued or running plain row
 * from the provider, marks it running, transfers it over HTTP and records the outcome.
 * onStartCommand either starts that thread or, when one is already alive, sets rescan so the
 * worker looks once more before it stops; both fields are guarded by the service's monitor. The
 * row's status in the provider is the only link to whatever pauses, cancels or removes a download:
 * the worker rereads it during and after each transfer and leaves the row alone when it has
 * changed. stopSelf is passed the last start id seen, so it does not stop the service when a newer
 * start has already been delivered.
 */
package com.mx.garralia.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Carries out the plain downloads of the download provider (type "normal" or none) one at a time
 * on a worker thread, and stops once none is queued (190) or running (192). It is started with no
 * extras whenever there may be work: on boot, when the network comes back, on wake-up, when
 * downloads are resumed and when a row is inserted. A finished download is announced to
 * DownloadReceiver with android.intent.action.DOWNLOAD_COMPLETED and the row's uri.
 */
public class DownloadService extends Service {

    /**
     * Null while no thread is running; it is set and cleared only while holding the service's
     * lock.
     */
    private Thread worker;
    /**
     * Set when a start arrives while the worker is busy, so that one empty query is not enough for
     * the worker to stop.
     */
    private boolean rescan;
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            lastStartId = startId;
            // Only one thread ever exists, and this is what keeps downloads strictly one at a
            // time.
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runDownloads();
                    }
                }, "DownloadService");
                worker.start();
            } else {
                // Instead of a second thread, the running worker is asked to query once more.
                rescan = true;
            }
        }
        // The system does not recreate the service after its process is killed; work resumes at
        // the next explicit start.
        return START_NOT_STICKY;
    }

    private void runDownloads() {
        // A true result means a row was handled, so the loop queries again without looking at
        // rescan.
        while (true) {
            if (!downloadNext()) {
                synchronized (this) {
                    // For example, a row inserted during a transfer sets rescan; when the queue
                    // then looks empty, the worker clears the flag and queries once more, which
                    // catches that row.
                    if (!rescan) {
                        worker = null;
                        stopSelf(lastStartId);
                        return;
                    }
                    rescan = false;
                }
            }
        }
    }

    /** Downloads the oldest queued or running plain row; false when there is none. */
    private boolean downloadNext() {
        // Sorting by _id takes the oldest row first. A row still at 192 is taken up again and
        // resumes from its current_bytes, since the single worker cannot be handling it already.
        Cursor cursor = getContentResolver().query(DownloadContract.CONTENT_URI,
                new String[]{"_id", "uri", "_data", "referer", "cookiedata", "useragent", "current_bytes"},
                "(type IS NULL OR type = ?) AND status IN (?, ?)", new String[]{"normal", "190", "192"}, "_id");
        // A null cursor counts as no work, which lets the worker stop.
        if (cursor == null) {
            return false;
        }
        long id;
        String url;
        String path;
        String referer;
        String cookie;
        String userAgent;
        long current;
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            id = cursor.getLong(0);
            url = cursor.getString(1);
            path = cursor.getString(2);
            referer = cursor.getString(3);
            cookie = cursor.getString(4);
            userAgent = cursor.getString(5);
            current = cursor.getLong(6);
        } finally {
            // The cursor is closed before the long transfer begins, not held open during it.
            cursor.close();
        }

        Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        ContentValues running = new ContentValues();
        running.put("status", 192);
        // The row is marked running first, because transfer keeps going only while it reads back
        // 192.
        getContentResolver().update(uri, running, null, null);
        // The row id, narrowed to an int, also serves as the notification id.
        DownloadManagerUtil.updateNotification(this, (int) id);

        int status = transfer(uri, (int) id, url, path, referer, cookie, userAgent, current);

        // A row paused, cancelled or removed meanwhile keeps what was done to it, unless it was
        // paused after its last byte came in: then it is complete.
        int now = getStatus(uri);
        // For example, when a pause lands just as the last bytes arrive, transfer returns 200 and
        // the row is pending, so it is still recorded as complete; a cancelled or removed row is
        // not written.
        if (now == 192 || (DownloadContract.isSuccessStatus(status) && DownloadContract.isPendingStatus(now))) {
            ContentValues result = new ContentValues();
            result.put("status", status);
            if (DownloadContract.isSuccessStatus(status)) {
                // The final size is taken from the file on disk, because the server may not have
                // sent a length (total_bytes -1).
                long length = new File(path).length();
                result.put("total_bytes", length);
                result.put("current_bytes", length);
            }
            getContentResolver().update(uri, result, null, null);
            if (DownloadContract.isSuccessStatus(status)) {
                // The broadcast is explicit to DownloadReceiver, with the row's URI as its data.
                sendBroadcast(new Intent("android.intent.action.DOWNLOAD_COMPLETED", uri, this, DownloadReceiver.class));
            }
        }
        // The notification is refreshed even when the row's status was left alone.
        DownloadManagerUtil.updateNotification(this, (int) id);
        // Returns true even after a failure; a failed row that still read 192 received its error
        // status above, so it drops out of the next query.
        return true;
    }

    /**
     * Fetches url into path over HTTP and gives the row's new status: 200 when done, the server's
     * code when it answers 400 or more, 491 when the connection fails. A row with bytes already
     * written (paused earlier) asks only for the rest (Range), and is done when there is none (416);
     * a server that sends the whole file instead starts it again. Every half second the row gets
     * the bytes so far, and the transfer stops as soon as the row is no longer running (paused,
     * cancelled or removed).
     */
    private int transfer(Uri uri, int id, String url, String path, String referer, String cookie,
            String userAgent, long current) {
        File file = new File(path);
        // Resumes only when the file holds at least the recorded bytes: current 5000 with a file
        // of 6000 gives 5000, but with a file of 3000 it gives 0.
        long start = current > 0 && file.length() >= current ? current : 0;
        HttpURLConnection conn = null;
        try {
            // The URL is trimmed and passed through NetworkUtils.resolveServerUrl before the
            // connection is opened.
            conn = (HttpURLConnection) new URL(NetworkUtils.resolveServerUrl(url.trim())).openConnection();
            if (referer != null) {
                conn.setRequestProperty("Referer", referer);
            }
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (start > 0) {
                // An open-ended range, for example "bytes=5000-", which asks for everything from
                // that offset on.
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            // Nothing after the bytes already written: the file is whole.
            String range = conn.getHeaderField("Content-Range");
            if (code == 416 && start > 0 && (range == null || range.endsWith("/" + start))) {
                return 200;
            }
            // Any other code of 400 or more becomes the row's status as it is.
            if (code >= 400) {
                return code;
            }
            boolean resumed = code == 206;
            // Any code below 400 other than 206, such as 200, is the whole body, so writing starts
            // again from byte 0.
            if (!resumed) {
                start = 0;
            }
            long length = conn.getContentLength();
            ContentValues values = new ContentValues();
            // getContentLength is -1 when the length is unknown; otherwise start 5000 plus 3000
            // remaining gives 8000.
            values.put("total_bytes", length < 0 ? -1 : start + length);
            values.put("current_bytes", start);
            values.put("supportrange", resumed || "bytes".equals(conn.getHeaderField("Accept-Ranges")) ? 1 : 0);
            getContentResolver().update(uri, values, null, null);

            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            // Appends only when resuming; otherwise the file is opened from the start and its old
            // contents are cut off.
            FileOutputStream out = new FileOutputStream(file, resumed);
            try {
                if (resumed) {
                    // Bytes past the saved count were never recorded; the server's range starts there.
                    out.getChannel().truncate(start);
                }
                byte[] buffer = new byte[8192];
                long done = start;
                long lastUpdate = System.currentTimeMillis();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is written and the status checked at most once every 500 ms, not
                    // after every read.
                    if (System.currentTimeMillis() - lastUpdate >= 500) {
                        lastUpdate = System.currentTimeMillis();
                        ContentValues progress = new ContentValues();
                        progress.put("current_bytes", done);
                        // The "status = ?" condition keeps the byte count from being written onto
                        // a row that is no longer running.
                        getContentResolver().update(uri, progress, "status = ?", new String[]{"192"});
                        if (getStatus(uri) != 192) {
                            break;
                        }
                        DownloadManagerUtil.updateNotification(this, id);
                    }
                }
                // n is not -1 only when the loop was left by the break, that is, before the stream
                // ended.
                if (n != -1 && getStatus(uri) != 192) {
                    // Paused: what was written is kept so that resuming goes on from there.
                    ContentValues progress = new ContentValues();
                    progress.put("current_bytes", done);
                    getContentResolver().update(uri, progress, null, null);
                    // The 491 is not recorded, because downloadNext writes a status only to a row
                    // that is still running or, on success, pending.
                    return 491;
                }
            } finally {
                // Both streams are closed here, whichever way the copy loop ended.
                out.close();
                in.close();
            }
            return 200;
        } catch (IOException e) {
            // Any I/O failure, including one during the copy, becomes 491, which is recorded only
            // when the row still reads as running.
            DebugLog.error();
            return 491;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The row's status, or -1 when the row is gone. */
    private int getStatus(Uri uri) {
        // The row URI goes through the provider's where, so this reads only that row's status.
        Cursor cursor = getContentResolver().query(uri, new String[]{"status"}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // An empty cursor, meaning the row has gone, also gives -1.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
