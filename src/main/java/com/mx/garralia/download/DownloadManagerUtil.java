/*
 * Changes the status of plain download rows with a single provider update each, and keeps the
 * notification bar in line with the table. refreshNotifications walks every row through
 * showNotification, which posts, updates or cancels that row's notification and records the ids it
 * posts in the static set shown; ids whose row has gone are then cancelled. updateNotification
 * with an id maps the id back to its row and handles only that row. All of them query the same
 * DownloadContract table.
 */
package com.mx.garralia.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.mx.garralia.R;

import java.util.HashSet;

/**
 * Pauses and resumes the plain downloads (type "normal" or none) and keeps one notification per
 * download or transfer row in the notification bar. A plain row's notification id is its row id,
 * a cloud transfer row's is its row id plus 61440 (as CloudTransferHelper counts them).
 */
public final class DownloadManagerUtil {

    /**
     * For example, transfer row 5 gets notification id 61445, while plain row 5 keeps id 5.
     */
    private static final int TRANSFER_NOTIFICATION_BASE = 61440;
    /**
     * Holds one placeholder, so "normal" is always the first selection argument.
     */
    private static final String PLAIN_ROWS = "(type IS NULL OR type = ?)";
    /**
     * The order is fixed: showNotification reads these columns by index, 0 through 6.
     */
    private static final String[] COLUMNS = new String[]{"_id", "title", "status", "visibility", "type",
            "total_bytes", "current_bytes"};

    /** Ids of the notifications up now. */
    private static final HashSet<Integer> shown = new HashSet<Integer>();

    private DownloadManagerUtil() {
    }

    /**
     * Run once the main screen is up: the downloads left queued or running go on, and their
     * notifications come back.
     */
    public static void init(Activity activity) {
        // The service starts first, so queued rows run again before the notifications are rebuilt.
        activity.startService(new Intent(activity, DownloadService.class));
        refreshNotifications(activity);
    }

    /** Queued and running plain downloads become paused (193). */
    public static void pauseDownloads(Context context) {
        ContentValues values = new ContentValues();
        values.put("status", 193);
        // The arguments bind in order: "normal" to type, then "190" and "192" to the status list.
        // Transfer rows are never touched.
        context.getContentResolver().update(DownloadContract.CONTENT_URI, values,
                PLAIN_ROWS + " AND status IN (?, ?)", new String[]{"normal", "190", "192"});
    }

    /**
     * Paused plain downloads go back in the queue and DownloadService is started. Rows the user
     * paused (control 1) stay paused.
     */
    public static void resumeDownloads(Context context) {
        ContentValues values = new ContentValues();
        values.put("status", 190);
        context.getContentResolver().update(DownloadContract.CONTENT_URI, values,
                PLAIN_ROWS + " AND status IN (?, ?) AND (control IS NULL OR control != ?)",
                new String[]{"normal", "191", "193", "1"});
        // Started so the rows put back in the queue are picked up.
        context.startService(new Intent(context, DownloadService.class));
    }

    /** Brings every download notification in line with the table. */
    public static void refreshNotifications(Context context) {
        // Every row's id goes in, whether its notification is shown or not. So only ids whose row
        // has disappeared are cancelled below, since hidden rows were already cancelled inside
        // showNotification.
        HashSet<Integer> seen = new HashSet<Integer>();
        Cursor cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, COLUMNS,
                null, null, "_id");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    seen.add(showNotification(context, cursor));
                }
            } finally {
                cursor.close();
            }
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (shown) {
            // The loop runs over a copy, because removing from shown while iterating it would
            // throw ConcurrentModificationException.
            for (Integer id : new HashSet<Integer>(shown)) {
                if (!seen.contains(id)) {
                    nm.cancel(id);
                    shown.remove(id);
                }
            }
        }
    }

    /** Same as refreshNotifications, after a transfer has changed. */
    public static void updateNotification(Context context) {
        refreshNotifications(context);
    }

    /** Updates the one notification with this id. */
    public static void updateNotification(Context context, int notificationId) {
        // For example, id 61445 maps to row 5 and id 12 to row 12.
        long rowId = notificationId >= TRANSFER_NOTIFICATION_BASE
                ? notificationId - TRANSFER_NOTIFICATION_BASE : notificationId;
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(DownloadContract.CONTENT_URI, rowId), COLUMNS, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // An existing row is shown again. A missing row loses its notification and its entry
            // in shown.
            if (cursor.moveToFirst()) {
                showNotification(context, cursor);
            } else {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notificationId);
                synchronized (shown) {
                    shown.remove(notificationId);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Shows, or takes away, the notification of the cursor's row, and gives its id. Visibility 0
     * shows a row while it runs, 1 and 3 also once it has ended (uploaded, 2000, counts as done);
     * other rows and cancelled ones have none. A click on
     * an ended download opens the file (DOWNLOAD_OPEN), on any other the download list
     * (DOWNLOAD_LIST); clearing it sends DOWNLOAD_HIDE.
     */
    private static int showNotification(Context context, Cursor cursor) {
        long rowId = cursor.getLong(0);
        String title = cursor.getString(1);
        int status = cursor.getInt(2);
        int visibility = cursor.getInt(3);
        boolean transfer = DownloadContract.isTransferType(cursor.getString(4));
        long total = cursor.getLong(5);
        long current = cursor.getLong(6);
        // For example, transfer row 7 gives 61447, and plain row 7 gives 7.
        int id = (int) rowId + (transfer ? TRANSFER_NOTIFICATION_BASE : 0);
        boolean canceled = DownloadContract.isCanceledStatus(status);
        boolean success = DownloadContract.isSuccessStatus(status) || DownloadContract.isStatus2000(status);
        boolean ended = success || canceled || DownloadContract.isCompletedStatus(status)
                || DownloadContract.isStatusUnhandled(status);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An ended row stays visible only with visibility 1 or 3 and only if it was not cancelled;
        // a running row shows with 0, 1 or 3. For example, a finished row with visibility 0 has
        // its notification removed.
        boolean visible = ended ? (visibility == 1 || visibility == 3) && !canceled
                : visibility == 0 || visibility == 1 || visibility == 3;
        if (!visible) {
            nm.cancel(id);
            synchronized (shown) {
                shown.remove(id);
            }
            return id;
        }

        Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, rowId);
        // Since success already means ended, only a successful row opens its file. A failed one
        // opens the list.
        String action = ended && success ? "android.intent.action.DOWNLOAD_OPEN" : "android.intent.action.DOWNLOAD_LIST";
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(receiverIntent(context, action, uri))
                .setDeleteIntent(receiverIntent(context, "android.intent.action.DOWNLOAD_HIDE", uri));
        if (ended) {
            // Tapping an ended notification also clears it.
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText(context.getString(success ? R.string.download_completed_tips : R.string.download_failed))
                    .setAutoCancel(true);
        } else {
            // Paused notifications are not ongoing, so the user can swipe them away, and that
            // fires DOWNLOAD_HIDE.
            boolean paused = DownloadContract.isPendingStatus(status) || DownloadContract.isStatus1991(status);
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentText(context.getString(paused ? R.string.download_paused
                            : DownloadContract.isStatus1990(status) ? R.string.download_uploading : R.string.download_running))
                    .setOngoing(!paused);
            // For example, 300 of 1200 bytes shows 25 of 100. An active row of unknown size spins,
            // and a paused row of unknown size gets no bar.
            if (total > 0) {
                builder.setProgress(100, (int) (current * 100 / total), false);
            } else if (!paused) {
                builder.setProgress(0, 0, true);
            }
        }
        // Posting under an existing id replaces that notification instead of adding another.
        nm.notify(id, builder.build());
        synchronized (shown) {
            shown.add(id);
        }
        return id;
    }

    private static PendingIntent receiverIntent(Context context, String action, Uri uri) {
        Intent intent = new Intent(action, uri, context, DownloadReceiver.class);
        // Every request code is 0, yet the PendingIntents stay distinct because Intent equality
        // compares action and data uri. FLAG_UPDATE_CURRENT refreshes any extras.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
