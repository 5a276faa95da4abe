/*
 * Coordinates cloud transfers through one process-wide instance built from the application
 * context. A send or share first sets the message status and screen name in prepare, then posts
 * either a file upload or a byte upload of message.data. When the upload ends, SendCallback, or
 * its subclass for shares, posts the matching send task, and failures go to handler as what 0 with
 * result false. Incoming messages enter at handleMessage. Files become download rows whose args
 * come from the message itself or from boundArgs, which is shared between bindArgs and
 * downloadFile under its own lock. Pages and texts are read back from the server and shown by
 * showMessage.
 */
package com.mx.garralia.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.mx.account.AccountManager;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.cloud.resend.message.FailedMessage;
import com.mx.garralia.cloud.resend.message.FileMessage;
import com.mx.garralia.cloud.resend.message.ShareMessage;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.HttpClient2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import com.mx.garralia.R;

/**
 * Sends pages, texts and files to the user's other devices ("dsnd") or shares them with friends
 * ("usnd"), and takes in what other devices sent to this one. The data goes to the file sync server
 * first, at the message's serverPath (DsndFile/BytesUploadTask, UsndFile/BytesUploadTask); then
 * the transfer server is told who it is for (DsndSendTask, UsndSendTask), and handler shows the
 * result. A message sent to this device comes through the push client or the offline fetch
 * (OfflineMessageFetchTask): a page or text is read from the server and shown as a notification,
 * a file becomes a download row.
 */
public final class MxDataTransfer {
    public static final String TAG = "MxDataTransfer";

    private static MxDataTransfer instance;

    final Context context;
    /** This device's cloud id. */
    final String deviceId;
    /** Gets the send results: what 0 a result, what 1 a full share list. */
    final SendResultHandler handler;
    /**
     * Maps a server path to the JSON args of the message that announced the file there. Entries
     * are added by bindArgs and never removed here.
     */
    private final HashMap<String, String> boundArgs = new HashMap<String, String>();

    private MxDataTransfer(Context context) {
        this.context = context;
        this.deviceId = CloudPreferences.getDeviceId();
        this.handler = new SendResultHandler(this, Looper.getMainLooper());
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MxDataTransfer getInstance() {
        if (instance == null) {
            instance = new MxDataTransfer(AppConfig.getInstance().getAppContext());
        }
        return instance;
    }

    /**
     * A new place on the file sync server for one message: this device's id and the time.
     */
    public String getServerPath() {
        // The path is "/" + deviceId + "/" + the current time in milliseconds, so two calls in the
        // same millisecond on one device give the same path.
        return "/" + deviceId + "/" + System.currentTimeMillis();
    }

    /**
     * Keeps the args of the message a file came with under the file's server path, for its download.
     */
    public void bindArgs(String args, String serverPath) {
        synchronized (boundArgs) {
            boundArgs.put(serverPath, args);
        }
    }

    /**
     * Downloads a file another device sent to localPath; the transfer row in userData.uri follows it.
     */
    public int downloadFile(String localPath, String serverPath, FileSyncUserData userData) {
        // Args already carried in userData win, and the bound args are the fallback, so a download
        // started from a message keeps that message's own JSON.
        if (userData.args == null) {
            synchronized (boundArgs) {
                userData.args = boundArgs.get(serverPath);
            }
        }
        userData.path = serverPath;
        CloudDownloadCallback callback = new CloudDownloadCallback(context);
        return CloudFileSyncManager.getInstance().downloadFile("dsnd", serverPath, localPath, callback, userData,
                callback, userData);
    }

    /**
     * Sends the message to the device message.target: the file at localPath, or message.data when
     * there is no file.
     */
    public int sendFile(String localPath, FileMessage message) {
        prepare(message);
        SendCallback callback = new SendCallback(this);
        if (!TextUtils.isEmpty(localPath)) {
            MainThreadHandler.getInstance().post(new DsndFileUploadTask(this, message, localPath, callback));
        } else {
            MainThreadHandler.getInstance().post(new DsndBytesUploadTask(this, message, bytes(message), callback));
        }
        // Always returns 0 because the upload runs later on the posted task; the real outcome
        // arrives through SendCallback and handler.
        return 0;
    }

    /**
     * Shares the message with message.targets: the file at localPath, or message.data when there
     * is no file.
     */
    public int shareFile(String localPath, ShareMessage message) {
        prepare(message);
        UploadDataForUSNDCallBack callback = new UploadDataForUSNDCallBack(this);
        if (!TextUtils.isEmpty(localPath)) {
            MainThreadHandler.getInstance().post(new UsndFileUploadTask(this, message, localPath, callback));
        } else {
            MainThreadHandler.getInstance().post(new UsndBytesUploadTask(this, message, bytes(message), callback));
        }
        // As with sendFile, 0 only means the upload task was posted.
        return 0;
    }

    /**
     * A shared file that had to be downloaded first (resend.DownloadTask) is shared from localPath.
     */
    public void handleDownloadedFile(String localPath, ShareMessage message) {
        message.filePath = localPath;
        // The size is taken from the downloaded copy, so the share reports what is actually
        // uploaded.
        message.fileSize = new File(localPath).length();
        shareFile(localPath, message);
    }

    private static void prepare(FailedMessage message) {
        message.status = "uploading";
        if (message.screenName == null) {
            // An existing screen name is kept. Otherwise the title is used, and an empty title
            // falls back to the file name.
            message.screenName = TextUtils.isEmpty(message.title) ? message.fileName : message.title;
        }
    }

    private static byte[] bytes(FailedMessage message) {
        // A message with no data uploads an empty array rather than failing; text is always
        // encoded as UTF-8.
        return (message.data == null ? "" : message.data).getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Deletes the message of the file at msgId (its server path) on the transfer server; true when
     * the server took it. Runs on the caller's thread.
     */
    public boolean deleteFileMessage(String msgId, String name) {
        AccountManager.init();
        // The message is identified by its server path, encoded so that its slashes survive in the
        // form body.
        String body = "action=delete" + "&user=" + AccountManager.getUserId() + "&authapp=" + AppConfig.authApp
                + "&authkey=" + AccountManager.getAuthKey() + "&device=" + deviceId + "&path=" + Uri.encode(msgId);
        try {
            return new HttpClient2().postForSuccess("https://transfile.example/transfile/device", body);
        } catch (Exception e) {
            // Any failure of the call, network or otherwise, is reported as false instead of being
            // thrown.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the message of a received file and, when that worked, its local copy, off the main
     * thread.
     */
    public void deleteFileMessageAsync(String msgId, String name) {
        new DeleteFileMsgTask(this, msgId, name).execute();
    }

    /**
     * Fetches the messages sent to this device while it was not connected.
     */
    public void fetchOfflineMessages() {
        // Posted so the task is created and started from the main looper whatever thread calls
        // this.
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new OfflineMessageFetchTask(MxDataTransfer.this).execute();
            }
        });
    }

    /**
     * Handles the messages of the offline fetch: a JSON array of messages, as the push client gets
     * them one by one. A failed fetch (null or empty) handles none.
     */
    static void processOfflineMessages(MxDataTransfer transfer, String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            // Messages are handled in array order. A parse error stops the loop, so messages
            // handled before the bad one stay handled.
            JSONArray messages = new JSONArray(result);
            for (int i = 0; i < messages.length(); i++) {
                transfer.handleMessage(messages.getJSONObject(i));
            }
        } catch (JSONException e) {
            DebugLog.warn();
        }
    }

    /**
     * One message another device sent here ({"action": "dsnd", "type", "path", "screen_name",
     * "from_device", "from_name"}): a file is downloaded into a transfer row named by screen_name;
     * a page or text is read from the server and shown in a notification.
     */
    void handleMessage(final JSONObject message) {
        // Only device-to-device messages are handled; any other action is ignored without an
        // error.
        if (!"dsnd".equals(message.optString("action"))) {
            return;
        }
        String type = message.optString("type");
        String path = message.optString("path");
        if ("file".equals(type)) {
            FileSyncUserData userData = new FileSyncUserData();
            userData.args = message.toString();
            // The whole message JSON goes along both as the row's args and in userData, so the
            // download later knows who sent it.
            CloudTransferHelper.startDsndDownloadFile(context, message.optString("screen_name"), path,
                    message.toString(), userData);
            return;
        }
        CloudFileSyncManager.getInstance().getData("dsnd", path, new SimpleFileSyncCallback() {
            @Override
            public int on_return(String userId, String appName, String path, int error, Object userData,
                    byte[] data, int dataLen) {
                // Only the first dataLen bytes are decoded. A failed read or null data shows no
                // notification and reports nothing.
                if (error == 0 && data != null) {
                    showMessage(message, new String(data, 0, dataLen, Charset.forName("UTF-8")));
                }
                return 0;
            }
        }, path, new SimpleFileSyncCallback(), path);
    }

    /**
     * The notification of a received page or text; a tap opens the page in the browser.
     */
    void showMessage(JSONObject message, String content) {
        String from = message.optString("from_name");
        String title = TextUtils.isEmpty(from) ? message.optString("screen_name") : from;
        Intent intent = new Intent(context, MxBrowserActivity.class);
        // Only a url opens as a view of that address; for other types the browser opens without
        // data.
        if ("url".equals(message.optString("type"))) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(content));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The path's hash is both the request code and the notification id, so a message with the
        // same path replaces its earlier notification and intent, and FLAG_UPDATE_CURRENT
        // refreshes the intent's contents.
        int id = message.optString("path").hashCode();
        PendingIntent pi = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon)
                .setContentTitle(title).setContentText(content).setContentIntent(pi).setAutoCancel(true).build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    /**
     * Ends the upload of a message for a device: once the data is on the server the message is
     * posted (DsndSendTask); a failed upload is a failed send. A message shown in a transfer row
     * moves that row's progress.
     */
    static class SendCallback extends SimpleFileSyncCallback {
        final MxDataTransfer transfer;
        /**
         * Created on the first progress event and reused after that, so one send drives one row
         * callback.
         */
        private CloudUploadCallback rowCallback;

        SendCallback(MxDataTransfer transfer) {
            this.transfer = transfer;
        }

        @Override
        public int on_progress(String userId, String appName, String path, long total, long done, long speed,
                Object userData) {
            FailedMessage message = (FailedMessage) userData;
            // Only messages shown in a transfer row have a contentUri; for the others progress is
            // not reported.
            if (message.contentUri != null) {
                if (rowCallback == null) {
                    rowCallback = new CloudUploadCallback(transfer.context);
                }
                rowCallback.on_progress(userId, appName, path, total, done, speed, Uri.parse(message.contentUri));
            }
            return 0;
        }

        @Override
        public int on_return(String userId, String appName, String path, int error, Object userData, byte[] data,
                int dataLen) {
            // A paused or cancelled send is left as it is.
            if (error == CloudFileSyncManager.ERR_STOPPED) {
                return 0;
            }
            FailedMessage message = (FailedMessage) userData;
            if (error != 0) {
                // A failed upload is delivered as what 0 with result false, the same form a
                // finished send uses, so the handler has a single path for results.
                android.os.Message result = transfer.handler.obtainMessage(0, message);
                result.getData().putBoolean("result", false);
                transfer.handler.sendMessage(result);
                return 0;
            }
            if (message.contentUri != null) {
                // The row is marked done once the upload ends, before the send task tells the
                // server who the message is for.
                CloudTransferHelper.completeTask(transfer.context, Uri.parse(message.contentUri));
            }
            post(message);
            return 0;
        }

        /**
         * Overridden by UploadDataForUSNDCallBack; this version casts to FileMessage, so it fits
         * only device sends.
         */
        void post(FailedMessage message) {
            MainThreadHandler.getInstance().post(new DsndSendTask(transfer, (FileMessage) message));
        }
    }

    /**
     * Ends the upload of a share: once the data is on the server the share is posted (UsndSendTask).
     */
    public static final class UploadDataForUSNDCallBack extends SendCallback {

        UploadDataForUSNDCallBack(MxDataTransfer transfer) {
            super(transfer);
        }

        @Override
        void post(FailedMessage message) {
            // Shares go to UsndSendTask with a ShareMessage, which avoids the FileMessage cast in
            // the base version.
            MainThreadHandler.getInstance().post(new UsndSendTask(transfer, (ShareMessage) message));
        }
    }
}
