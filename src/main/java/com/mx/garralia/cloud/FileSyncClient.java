package com.mx.garralia.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.mx.account.Account;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.cloud.filesync.FileSyncCallback;

/**
 * The file sync login. Signing in to the file sync server is an outside service, so login is a
 * plain stand-in: an account with a user id and a server address are accepted, and the callback
 * hears it through on_auth_notify on the task pool.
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
        Account account = this.account;
        if (account == null || TextUtils.isEmpty(account.userId) || TextUtils.isEmpty(serverUrl)) {
            return -1;
        }
        MainThreadHandler.getInstance().post(new AuthNotifyRunnable(callback, account.userId, userData));
        return 0;
    }

    /**
     * Tells the login callback that the user is signed in.
     */
    static final class AuthNotifyRunnable implements Runnable {
        final FileSyncCallback callback;
        final String userId;
        final Object userData;

        AuthNotifyRunnable(FileSyncCallback callback, String userId, Object userData) {
            this.callback = callback;
            this.userId = userId;
            this.userData = userData;
        }

        @Override
        public void run() {
            callback.on_auth_notify(userId, true, userData);
        }
    }
}
