package com.mx.garralia.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.mx.garralia.webutil.FileDownloader;

import java.io.File;

/**
 * Carries out the plain downloads of the download provider (type "normal" or none) one at a time
 * on a worker thread, and stops once none is queued (190) or running (192). It is started with no
 * extras whenever there may be work: on boot, when the network comes back, on wake-up, when
 * downloads are resumed and when a row is inserted. A finished download is announced to
 * DownloadReceiver with android.intent.action.DOWNLOAD_COMPLETED and the row's uri.
 */
public class DownloadService extends Service {

    private Thread worker;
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
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runDownloads();
                    }
                }, "DownloadService");
                worker.start();
            } else {
                rescan = true;
            }
        }
        return START_NOT_STICKY;
    }

    private void runDownloads() {
        while (true) {
            if (!downloadNext()) {
                synchronized (this) {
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
        Cursor cursor = getContentResolver().query(DownloadContract.CONTENT_URI,
                new String[]{"_id", "uri", "_data", "referer"},
                "(type IS NULL OR type = ?) AND status IN (?, ?)", new String[]{"normal", "190", "192"}, "_id");
        if (cursor == null) {
            return false;
        }
        long id;
        String url;
        String path;
        String referer;
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            id = cursor.getLong(0);
            url = cursor.getString(1);
            path = cursor.getString(2);
            referer = cursor.getString(3);
        } finally {
            cursor.close();
        }

        Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        ContentValues running = new ContentValues();
        running.put("status", 192);
        getContentResolver().update(uri, running, null, null);
        DownloadManagerUtil.updateNotification(this, (int) id);

        boolean done = FileDownloader.download(url, path, referer);

        // A row paused, cancelled or removed meanwhile keeps what was done to it.
        if (getStatus(uri) == 192) {
            ContentValues result = new ContentValues();
            if (done) {
                long length = new File(path).length();
                result.put("status", 200);
                result.put("total_bytes", length);
                result.put("current_bytes", length);
            } else {
                result.put("status", 491);
            }
            getContentResolver().update(uri, result, null, null);
            if (done) {
                sendBroadcast(new Intent("android.intent.action.DOWNLOAD_COMPLETED", uri, this, DownloadReceiver.class));
            }
        }
        DownloadManagerUtil.updateNotification(this, (int) id);
        return true;
    }

    /** The row's status, or -1 when the row is gone. */
    private int getStatus(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{"status"}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
