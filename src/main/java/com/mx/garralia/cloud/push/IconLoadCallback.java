package com.mx.garralia.cloud.push;

import android.content.Context;

import com.mx.garralia.cloud.AuthInfo;

/**
 * The push client, one per process: it keeps the connection to the push service and hands what
 * the service pushes to its PushReceiver. The push service is an outside service, so this is a
 * plain stand-in: connecting and signing in always succeed locally and no message arrives.
 */
public final class IconLoadCallback {

    private static IconLoadCallback instance = null;

    private PushReceiver listener;
    private AuthInfo authInfo;
    private boolean running;
    private boolean connected;
    private boolean authSuccessful;

    private IconLoadCallback() {
    }

    public static synchronized IconLoadCallback getInstance(Context context) {
        if (instance == null) {
            instance = new IconLoadCallback();
        }
        return instance;
    }

    public void setListener(PushReceiver listener) {
        this.listener = listener;
    }

    /** Used by the next connect, restart or authenticate. */
    public void setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public boolean isConnectToServer() {
        return connected;
    }

    public boolean isAuthSuccessful() {
        return authSuccessful;
    }

    public boolean isRunning() {
        return running;
    }

    public void connect() {
        running = true;
        connected = true;
        authenticate();
    }

    /** Signs in again with the current auth info on the open connection. */
    public void authenticate() {
        authSuccessful = connected && authInfo != null;
    }

    /** Drops the connection and opens a new one, signing in with the current auth info. */
    public void restart() {
        disconnect();
        connect();
    }

    public void disconnect() {
        connected = false;
        running = false;
        authSuccessful = false;
    }

    /** Forgets the listener; the next getInstance builds a new client. */
    public void destroy() {
        disconnect();
        listener = null;
        synchronized (IconLoadCallback.class) {
            instance = null;
        }
    }
}
