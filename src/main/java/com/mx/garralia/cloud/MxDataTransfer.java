package com.mx.garralia.cloud;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.cloud.resend.ResendManager;
import com.mx.garralia.cloud.resend.message.FailedMessage;
import com.mx.garralia.cloud.resend.message.FileMessage;
import com.mx.garralia.cloud.resend.message.ShareMessage;
import com.mx.garralia.webutil.HttpClient3;
import com.mx.garralia.webutil.NetworkUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Sends pages, texts and files to the user's other devices ("dsnd") or shares them with friends
 * ("usnd"), and downloads the files other devices sent. The data goes to the file sync server
 * first, at the message's serverPath; then the transfer server is told who it is for.
 */
public final class MxDataTransfer {
    private static MxDataTransfer instance;

    final Context context;
    private final HashMap<String, String> boundArgs = new HashMap<String, String>();

    private MxDataTransfer(Context context) {
        this.context = context;
    }

    public static synchronized MxDataTransfer getInstance() {
        if (instance == null) {
            instance = new MxDataTransfer(AppConfig.getInstance().getAppContext());
        }
        return instance;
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
        return upload("dsnd", localPath, message);
    }

    /**
     * Shares the message with message.targets: the file at localPath, or message.data when there
     * is no file.
     */
    public int shareFile(String localPath, ShareMessage message) {
        return upload("usnd", localPath, message);
    }

    private int upload(String app, String localPath, FailedMessage message) {
        message.status = "uploading";
        SendCallback callback = new SendCallback(this);
        FileSyncCallback progressCallback = callback;
        Object progressData = message;
        // A message shown in a transfer row moves that row's progress.
        if (message.contentUri != null) {
            progressCallback = new CloudUploadCallback(context);
            progressData = Uri.parse(message.contentUri);
        }
        if (!TextUtils.isEmpty(localPath)) {
            return CloudFileSyncManager.getInstance().uploadFile(app, message.serverPath, FileSync.PUT_MODE.OVERWRITE,
                    localPath, callback, message, progressCallback, progressData);
        }
        byte[] data = message.data.getBytes(Charset.forName("UTF-8"));
        return CloudFileSyncManager.getInstance().putData(app, message.serverPath, FileSync.PUT_MODE.OVERWRITE, data,
                data.length, callback, message, progressCallback, progressData, false);
    }

    /**
     * Tells the transfer server that the uploaded item is for another device of the user: a form
     * POST, answered with 200 when the message was taken.
     */
    boolean postDeviceMessage(FileMessage message) {
        AccountManager account = AccountManager.getInstance();
        String body = "action=send" + "&user=" + account.getUserId() + "&authapp=" + AppConfig.authApp + "&authkey="
                + account.getAuthKey() + "&device=" + CloudPreferences.getDeviceId() + "&to_device=" + message.target
                + "&path=" + Uri.encode(message.serverPath) + "&type=" + message.type + "&screen_name="
                + Uri.encode(screenName(message));
        message.status = "send_msg";
        try {
            HttpPost post = new HttpPost("https://transfile.example/transfile/device");
            post.setEntity(new StringEntity(body, ContentType.APPLICATION_FORM_URLENCODED));
            HttpResponse response = HttpClient3.getHttpClient().execute(post);
            EntityUtils.consume(response.getEntity());
            return response.getStatusLine().getStatusCode() == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tells the transfer server that the uploaded item is shared with the message's targets: a JSON
     * POST, answered with JSON whose "message" is "200" when the share was taken ("420": the
     * user's share list is full).
     */
    boolean postShareMessage(ShareMessage message) {
        AccountManager account = AccountManager.getInstance();
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", account.getUserId());
            json.put("device", CloudPreferences.getDeviceId());
            json.put("authkey", account.getAuthKey());
            json.put("authapp", AppConfig.authApp);
            json.put("targets", new JSONArray(message.targets));
            json.put("path", message.serverPath);
            json.put("type", message.type);
            json.put("screen_name", screenName(message));
            json.put("message", message.message);
            HttpPost post = new HttpPost("https://transfile.example/share");
            post.setEntity(new StringEntity(json.toString(), ContentType.APPLICATION_JSON));
            HttpResponse response = HttpClient3.getHttpClient().execute(post);
            String reply = EntityUtils.toString(response.getEntity(), "UTF-8");
            return response.getStatusLine().getStatusCode() == 200
                    && "200".equals(new JSONObject(reply).optString("message"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String screenName(FailedMessage message) {
        return TextUtils.isEmpty(message.title) ? message.fileName : message.title;
    }

    /**
     * A sent message closes its transfer row; a message that could not be sent gets the "could not
     * send" notification, from which the user sends it again.
     */
    void onSendResult(FailedMessage message, boolean success) {
        if (success) {
            message.status = "send_msg_success";
            message.sent = true;
            if (message.contentUri != null) {
                CloudTransferHelper.completeTask(context, Uri.parse(message.contentUri));
            }
            NetworkUtils.notifyUser(context, R.raw.notify_success);
        } else {
            NetworkUtils.notifyUser(context, R.raw.notify_failure);
            ResendManager.getInstance().resendNow(message);
        }
    }

    /**
     * Ends an upload: posts the message once the data is on the server.
     */
    static final class SendCallback extends SimpleFileSyncCallback {
        final MxDataTransfer transfer;

        SendCallback(MxDataTransfer transfer) {
            this.transfer = transfer;
        }

        @Override
        public int on_return(String userId, String appName, String path, int error, Object userData, byte[] data,
                int dataLen) {
            // A paused or cancelled send is left as it is.
            if (error == CloudFileSyncManager.ERR_STOPPED) {
                return 0;
            }
            FailedMessage message = (FailedMessage) userData;
            boolean success = false;
            if (error == 0) {
                if (message instanceof ShareMessage) {
                    success = transfer.postShareMessage((ShareMessage) message);
                } else {
                    success = transfer.postDeviceMessage((FileMessage) message);
                }
            }
            transfer.onSendResult(message, success);
            return 0;
        }
    }
}
