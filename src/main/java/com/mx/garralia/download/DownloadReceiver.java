/*
 * Handles download, cloud-transfer, connectivity and boot broadcasts in one receiver by comparing
 * the intent action against a fixed set of strings. For a completed download it reads the download
 * row named by the intent's data URI. An apk or torrent file is opened in a viewer. A skin package
 * (visibility 4) is unzipped and made the selected DIY skin. An upload may then be started, and
 * the notification whose id is the row id is cancelled. Open, list and hide actions reset
 * visibility 1 or 3 to 0 on finished rows, while boot, wakeup and connectivity actions start
 * DownloadService or pause downloads.
 */
package com.mx.garralia.download;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.skin.skincenter.SkinDatabase;
import com.mx.garralia.skin.skincenter.SkinRecord;
import com.mx.garralia.skin.skincenter.SkinPrefs;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.FileUtils;
import com.mx.garralia.util.DebugLog;

import java.io.File;

/**
 * Stateless receiver: nothing is kept between broadcasts, so each onReceive call works only from
 * its intent and the provider rows it queries.
 */
public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadReceiver.class.getSimpleName();

    /**
     * The action is compared branch by branch and the first match wins. Every branch that queries
     * or cancels assumes the intent data is a content URI ending in a numeric download id.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String actionMessage = "action=" + intent.getAction();
        DebugLog.verbose();

        // Both completion actions take the same path. The success count and the toast happen
        // before the row is read, so they occur even when the query returns no row.
        if (intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETED")
                || intent.getAction().equals("com.mx.garralia.clouddisk.download.success")) {
            String intentMessage = "intent = " + intent + "; etag = "
                    + intent.getStringExtra("referer");
            DebugLog.verbose();
            CloudTransferHelper.onDownloadSuccess(1);

            Toast.makeText(context, R.string.download_completed_tips, Toast.LENGTH_SHORT).show();

            Uri uri = intent.getData();
            // The null projection returns every column. getColumnIndexOrThrow throws
            // IllegalArgumentException if the provider's row lacks a column named below.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int visibilityColumn = cursor
                            .getColumnIndexOrThrow("visibility");
                    int mimetypeColumn = cursor
                            .getColumnIndexOrThrow("mimetype");
                    int dataColumn = cursor.getColumnIndexOrThrow("_data");

                    int visibility = cursor.getInt(visibilityColumn);
                    String mimetype = cursor.getString(mimetypeColumn);
                    String filePath = cursor.getString(dataColumn);
                    // The suffix from FileUtils.getFileType is compared by exact string equality,
                    // so only the exact values apk and torrent take the viewer path.
                    String downloadSuffix = FileUtils.getFileType(filePath);
                    boolean autoInstallApk = "apk".equals(downloadSuffix) || "torrent".equals(downloadSuffix);
                    if (autoInstallApk) {
                        File dataFile = new File(filePath);
                        Intent intent2 = new Intent();
                        // A receiver has no activity task of its own, so the new-task flag is
                        // needed to start an activity from here.
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.setAction(android.content.Intent.ACTION_VIEW);
                        intent2.setDataAndType(Uri.fromFile(dataFile), mimetype);
                        // Any failure to start the viewer is only printed; processing continues to
                        // the operation check below.
                        try {
                            context.startActivity(intent2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (visibility == 4) {
                        // Reached only for files that are neither apk nor torrent and whose
                        // visibility column equals 4. The download's source url is the key used to
                        // find the matching skin record.
                        int uriColumn = cursor
                                .getColumnIndexOrThrow("uri");
                        String url = cursor.getString(uriColumn);
                        String urlMessage = "url: " + url + " \n " + " filePath: " + filePath;
                        DebugLog.verbose();
                        SkinRecord skinInfo = SkinDatabase.findByUrl(url);
                        String infoMessage = "info: " + skinInfo;
                        DebugLog.verbose();
                        // The record must exist, have a thumbnail path and have a non-zero source;
                        // otherwise nothing skin-related changes.
                        if (skinInfo != null && skinInfo.thumbnailPath != null
                                && skinInfo.source != 0) {
                            String thumbnail = skinInfo.thumbnailPath;
                            // Every occurrence of thumbnail_ is removed. For example,
                            // /x/skins/thumbnail_blue.png gives /x/skins/blue.png, and the package
                            // is unzipped into /x/skins.
                            String destPath = thumbnail.replace("thumbnail_", "");
                            // The package holds the picture under the file name that destPath ends with.
                            boolean unzip = NetworkUtils.unzip(new File(filePath), new File(destPath).getParent());
                            // Only a successful unzip changes the database, preferences and skin
                            // state; a failed one leaves the record as it was.
                            if (unzip) {
                                ContentValues skinContentValues = new ContentValues();
                                skinContentValues.put("path", destPath);
                                skinContentValues.put("downloadState", 0);
                                SkinDatabase.update("_id = ?",
                                        new String[]{String.valueOf(skinInfo.id)},
                                        skinContentValues);
                                // The in-memory record is updated too, so the check below reads
                                // the new path rather than the one loaded from the database.
                                skinInfo.path = destPath;
                                DebugLog.verbose();
                                Intent skinIntent = new Intent("com.mx.action.skin.changed");
                                String skinPic = "";
                                // skinPic stays empty unless the path contains a slash. A path
                                // derived from a thumbnail path with a directory always has one.
                                if (skinInfo.path != null
                                        && skinInfo.path.contains("/")) {
                                    skinPic = skinInfo.path;
                                }
                                final String SETTINGS_NAME = "skin";
                                // commit writes synchronously, so diy_skin_pic is stored before
                                // the broadcasts below tell listeners the skin changed.
                                SharedPreferences.Editor editor = context.getSharedPreferences(
                                        SETTINGS_NAME, Context.MODE_PRIVATE).edit();
                                if (editor != null) {
                                    editor.putString("diy_skin_pic", skinPic);
                                    editor.commit();
                                }
                                // The reset runs before this record's isSelected is written, so
                                // the write for this id comes last.
                                SkinDatabase.clearSelection();

                                ContentValues values = new ContentValues();
                                values.put("isSelected", true);
                                SkinDatabase.update("_id=?",
                                        new String[]{String.valueOf(skinInfo.id)},
                                        values);

                                // default_skin_name is switched to the DIY skin only when
                                // SkinPrefs reports it is not already active.
                                if (!SkinPrefs.isDiySkinActive(context)) {
                                    SkinPrefs.putStringPref(context, "default_skin_name", "com.mx.garralia.skin.diy");
                                }
                                // Both notifications are sent after all database and preference
                                // writes, so receivers that reload see the new skin.
                                ActionBroadcastManager.getInstance().sendGlobalBroadcast(skinIntent); // 通知皮肤已改变
                                context.sendBroadcast(new Intent("skin_center_refresh_data_broadcast"));
                            }
                        }
                    }

                    // The operation column is read for every completed row, including apk and skin
                    // ones. Value 1 uploads the file identified by the original download URI, and
                    // value 3 only logs.
                    int operationColumn = cursor
                            .getColumnIndexOrThrow("operation");
                    int operation = cursor.getInt(operationColumn);
                    if (operation == 1) {
                        String uploadMessage = "start to autoupload file:" + filePath;
                        DebugLog.verbose();
                        CloudTransferHelper.uploadFileToCloudDisk(context, intent.getData());
                    } else if (operation == 3) {
                        String tag = TAG;
                        DebugLog.verbose();
                    }

                }

                // The cursor is closed before the notification is cancelled; the cancel below does
                // not depend on the cursor.
                cursor.close();
            }
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // ContentUris.parseId reads the last path segment, so a URI ending in /42 cancels
                // notification 42. A non-numeric segment makes parseId throw.
                nm.cancel((int) ContentUris.parseId(intent.getData()));
            }
        } else if (intent.getAction().equals("com.mx.garralia.clouddisk.upload.success")) {
            // The cloud file count is raised by one, and then a fresh intent with the same action
            // and no extras is sent.
            CloudTransferHelper.addNewCloudFileNum(context, 1);
            Intent intent2 = new Intent("com.mx.garralia.clouddisk.upload.success");
            context.sendBroadcast(intent2);
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            DebugLog.debug();
            // After boot, DownloadService is started unconditionally.
            Intent i = new Intent(context, DownloadService.class);
            context.startService(i);
        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            DebugLog.debug();
            // A missing network-info extra is treated the same as a disconnected network:
            // downloads are paused instead of resumed.
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                Intent i = new Intent(context, DownloadService.class);
                context.startService(i);
            } else {
                DownloadManagerUtil.pauseDownloads(context);
                DebugLog.verbose();
            }
        } else if (intent.getAction().equals("android.intent.action.DOWNLOAD_WAKEUP")) {
            DebugLog.debug();
            // A wakeup only starts DownloadService; no download row is read.
            Intent i = new Intent(context, DownloadService.class);
            context.startService(i);
        } else if (intent.getAction().equals("android.intent.action.DOWNLOAD_OPEN")
                || intent.getAction().equals("android.intent.action.DOWNLOAD_LIST")) {
            // Open and list differ here only in the log text; the query and visibility reset below
            // are shared.
            if (intent.getAction().equals("android.intent.action.DOWNLOAD_OPEN")) {
                String logMessage = "Receiver open for " + intent.getData();
                DebugLog.debug();
            } else {
                String logMessage = "Receiver list for " + intent.getData();
                DebugLog.debug();
            }
            Uri uri = intent.getData();
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int statusColumn = cursor
                            .getColumnIndexOrThrow("status");
                    int visibilityColumn = cursor
                            .getColumnIndexOrThrow("visibility");

                    int status = cursor.getInt(statusColumn);
                    int visibility = cursor.getInt(visibilityColumn);

                    /*
                     * 点击通知后,已结束且 visibility 为 1 或 3 的下载,将 visibility 设为 0
                     */
                    if ((DownloadContract.isSuccessStatus(status) || DownloadContract
                            .isErrorStatus(status))
                            && (visibility == 1
                            || visibility == 3)) {
                        ContentValues values = new ContentValues();
                        values.put("visibility",
                                0);
                        // The update targets the same URI that was queried, so only this download
                        // row changes.
                        context.getContentResolver().update(intent.getData(), values, null,
                                null);
                    }
                    if (intent.getAction().equals("android.intent.action.DOWNLOAD_OPEN")) {
                        int dataColumn = cursor
                                .getColumnIndexOrThrow("_data");
                        int mimetypeColumn = cursor
                                .getColumnIndexOrThrow("mimetype");

                        String path = cursor.getString(dataColumn);
                        String mimetype = cursor.getString(mimetypeColumn);

                        // _data may hold a plain filesystem path or a URI. A path like
                        // /sdcard/a.pdf has no scheme and becomes a file URI, while a value with a
                        // scheme is used as parsed.
                        Uri pathUri = Uri.parse(path);
                        if (pathUri.getScheme() == null) {
                            pathUri = Uri.fromFile(new File(path));
                        }

                        Intent activityIntent = new Intent(Intent.ACTION_VIEW);
                        // The broadcast's extras are passed on to the viewer unchanged.
                        Bundle flag = intent.getExtras();
                        if (flag != null) {
                            activityIntent.putExtras(flag);
                        }
                        activityIntent.setDataAndType(pathUri, mimetype);
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(activityIntent);
                        } catch (ActivityNotFoundException ex) {
                            String errorMessage = "no activity for " + mimetype;
                            DebugLog.error();
                        }
                    } else {
                        int packageColumn = cursor
                                .getColumnIndexOrThrow("notificationpackage");
                        int classColumn = cursor
                                .getColumnIndexOrThrow("notificationclass");

                        String packageString = cursor.getString(packageColumn);
                        String classString = cursor.getString(classColumn);

                        // The list action opens the component named by the row's notification
                        // package and class, and skips it when either is null.
                        if (packageString != null && classString != null) {
                            Intent activityIntent = new Intent();
                            activityIntent.setClassName(packageString, classString);
                            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(activityIntent);
                        }
                    }
                }

                cursor.close();
            }
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel((int) ContentUris.parseId(intent.getData()));
            }
        } else if (intent.getAction().equals("android.intent.action.DOWNLOAD_HIDE")) {
            // Hide applies the same visibility reset as open and list, but starts no activity and
            // cancels no notification.
            String logMessage = "Receiver hide for " + intent.getData();
            DebugLog.debug();
            Uri uri = intent.getData();
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int statusColumn = cursor
                            .getColumnIndexOrThrow("status");
                    int visibilityColumn = cursor
                            .getColumnIndexOrThrow("visibility");
                    int status = cursor.getInt(statusColumn);
                    int visibility = cursor.getInt(visibilityColumn);

                    if ((DownloadContract.isSuccessStatus(status) || DownloadContract
                            .isErrorStatus(status))
                            && (visibility == 1
                            || visibility == 3)) {
                        ContentValues values = new ContentValues();
                        values.put("visibility",
                                0);
                        context.getContentResolver().update(intent.getData(), values, null,
                                null);
                    }
                }
                cursor.close();
            }
        } else if (intent.getAction().equals("com.mx.garralia.intent.action.OPEN_DOWNLOADS_PAGE")) {
            String logMessage = "Receiver open download page " + intent.getData();
            DebugLog.debug();
            // The downloads page is opened in a new task; the intent data is used only in the log
            // text.
            Intent intent2 = new Intent(context, DownloadActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
    }
}
