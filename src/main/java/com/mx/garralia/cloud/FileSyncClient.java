/*
 * Runs the file sync sign-in check. setAccount and setServerUrl must be called first; login then
 * checks those values and posts an AuthNotifyRunnable through MainThreadHandler, which makes the
 * POST and calls the callback's on_auth_notify with the user id, the result and the caller's
 * userData. The singleton's account and server address are shared by every caller, while each
 * runnable keeps the values of its own login call.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.mx.account.Account;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.HttpClient2;
import com.mx.garralia.webutil.ResponseResult;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * The file sync login: on the task pool it posts the account's user id and session key to
 * serverUrl + "/filesync/login", which answers {"code": 0} when the session is the account's, and
 * the callback hears the result through on_auth_notify.
 */
public final class FileSyncClient {

    private static FileSyncClient instance = null;

    private Account account;
    private String serverUrl;

    private FileSyncClient() {
    }

    public static synchronized FileSyncClient getInstance() {
        if (instance == null) {
            instance = new FileSyncClient();
        }
        return instance;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * 0 when the login is under way; -1 without a signed-in account or a server address.
     */
    public int login(Context context, FileSyncCallback callback, Object userData) {
        // Read once into a local, so the check and the runnable use the same account even if
        // setAccount runs in between.
        Account account = this.account;
        if (account == null || TextUtils.isEmpty(account.userId) || TextUtils.isEmpty(serverUrl)) {
            return -1;
        }
        // A return of 0 means only that the check was posted; the result arrives later through the
        // callback.
        MainThreadHandler.getInstance().post(new AuthNotifyRunnable(callback, account, serverUrl, userData));
        return 0;
    }

    /**
     * Asks the server and tells the login callback whether the user is signed in.
     */
    static final class AuthNotifyRunnable implements Runnable {
        final FileSyncCallback callback;
        final Account account;
        final String serverUrl;
        final Object userData;

        AuthNotifyRunnable(FileSyncCallback callback, Account account, String serverUrl, Object userData) {
            this.callback = callback;
            this.account = account;
            this.serverUrl = serverUrl;
            this.userData = userData;
        }

        @Override
        public void run() {
            boolean success = false;
            try {
                ResponseResult result = new HttpClient2().post(serverUrl + "/filesync/login",
                        "userid=" + URLEncoder.encode(account.userId, "UTF-8") + "&hashkey="
                                + URLEncoder.encode(account.hashKey, "UTF-8"));
                // Success needs both HTTP 200 and a message of exactly "0"; any other reply, or an
                // IOException (which includes an unsupported encoding), reports false.
                success = result.responseCode == 200 && "0".equals(result.message);
            } catch (IOException e) {
                DebugLog.warn();
            }
            // Reached after a success and after an IOException alike, so the callback hears a
            // result in either case.
            callback.on_auth_notify(account.userId, success, userData);
        }
    }
}
