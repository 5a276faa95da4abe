/*
 * Runs the push client's connection on one daemon thread that loops in poll. Each round, signedIn
 * blocks until usable auth info is set, then takes a snapshot of it. The round then makes a
 * blocking GET, parses the answer as a JSON array and passes each element to the listener. The
 * field thread acts as a token: disconnect clears it and notifyAll wakes any waiter, and a thread
 * that no longer matches ends at its next check, so restart retires the old thread and starts a
 * new one. authSuccessful follows whether the last poll got an answer, and a failed poll waits
 * five seconds before the next try.
 */
package com.mx.garralia.cloud.push;

import android.content.Context;

import com.mx.garralia.cloud.AuthInfo;
import com.mx.garralia.cloud.CloudPreferences;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.HttpClient2;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The push client, one per process: it keeps the connection to the push service and hands each
 * message the service pushes (a JSON object as text) to its PushReceiver. The connection is a long
 * poll of https://push.example/push/poll with the signed-in user's id and hash key and this
 * device's cloud id, asked again as soon as it answers; the anonymous login ("0") waits without
 * polling, as the service pushes nothing to it.
 */
public final class PushClient {

    static final String POLL_URL = "https://push.example/push/poll";

    private static PushClient instance = null;

    /**
     * Read without a lock, once for each message, so setting or clearing it takes effect from the
     * next message of the batch.
     */
    private PushReceiver listener;
    /**
     * Guarded by the instance lock. signedIn waits while it is null or belongs to user "0".
     */
    private AuthInfo authInfo;
    private boolean running;
    /**
     * Set as soon as connect starts the thread, not when the service first answers.
     */
    private boolean connected;
    private boolean authSuccessful;
    /**
     * The live poll thread. A thread keeps polling only while this still refers to it, so
     * replacing or clearing it retires the old thread.
     */
    private Thread thread;

    private PushClient() {
    }

    /**
     * The context is not used. Every caller gets the same client until destroy clears it.
     */
    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void setListener(PushReceiver listener) {
        this.listener = listener;
    }

    /** Used by the next connect, restart or authenticate. */
    public synchronized void setAuthInfo(AuthInfo authInfo) {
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

    /** Starts the polling thread. */
    public synchronized void connect() {
        // A second connect while running does nothing, so only one poll thread exists per client.
        if (running) {
            return;
        }
        running = true;
        connected = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                poll(Thread.currentThread());
            }
        }, "push-client");
        // Being a daemon, the thread never keeps the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    /** Signs in again with the current auth info: the next poll uses it. */
    public synchronized void authenticate() {
        // notifyAll wakes a thread waiting in signedIn so it checks authInfo again. setAuthInfo
        // does not notify, so call authenticate or restart after it to wake a waiting thread.
        authSuccessful = false;
        notifyAll();
    }

    /** Drops the connection and opens a new one, signing in with the current auth info. */
    public void restart() {
        // disconnect clears running and thread, which lets connect start a fresh thread. The old
        // one sees it is no longer current and ends.
        disconnect();
        connect();
    }

    public synchronized void disconnect() {
        connected = false;
        running = false;
        authSuccessful = false;
        thread = null;
        // Wakes a thread blocked in signedIn. It then finds thread no longer equal to itself and
        // gets null.
        notifyAll();
    }

    /** Forgets the listener; the next getInstance builds a new client. */
    public void destroy() {
        disconnect();
        listener = null;
        // Locks the class because the static synchronized getInstance uses that same lock, so
        // clearing cannot interleave with a creation.
        synchronized (PushClient.class) {
            instance = null;
        }
    }

    /**
     * Waits while this thread is still the live one and there is no auth info, or only the
     * anonymous "0" user. It returns the auth info at that moment, or null once the thread has
     * been retired. For example, after setAuthInfo with user "0", the thread stays blocked through
     * later authenticate calls until real auth info is set.
     */
    private synchronized AuthInfo signedIn(Thread current) throws InterruptedException {
        while (thread == current && (authInfo == null || "0".equals(authInfo.userId))) {
            wait();
        }
        return thread == current ? authInfo : null;
    }

    private void poll(Thread current) {
        while (true) {
            AuthInfo auth;
            try {
                // The snapshot is taken under the lock, so a later setAuthInfo changes only the
                // next round.
                auth = signedIn(current);
            } catch (InterruptedException e) {
                return;
            }
            if (auth == null) {
                return;
            }
            String result = null;
            try {
                // Any exception, including an unreachable service, leaves result null and counts
                // as a failed poll.
                result = new HttpClient2().get(POLL_URL, "userid=" + auth.userId + "&hashkey=" + auth.hashKey
                        + "&device=" + CloudPreferences.getDeviceId());
            } catch (Exception e) {
                DebugLog.warn();
            }
            // A poll still in flight when the client restarted hands on the messages it took, then ends.
            if (result != null) {
                try {
                    // The answer must be a JSON array, and each element goes out as its own text.
                    // A parse error drops the whole batch, yet the round still counts as answered,
                    // because result is not null.
                    JSONArray messages = new JSONArray(result);
                    for (int i = 0; i < messages.length(); i++) {
                        PushReceiver receiver = listener;
                        if (receiver != null) {
                            receiver.onReceivePushMessage(messages.get(i).toString());
                        }
                    }
                } catch (JSONException e) {
                    DebugLog.warn();
                }
            }
            // A retired thread ends here, before it writes authSuccessful, so it cannot overwrite
            // the state of the thread that replaced it.
            if (thread != current) {
                return;
            }
            // Any non-null body counts as success, even one that failed to parse. After success
            // the loop polls again at once.
            authSuccessful = result != null;
            if (result == null) {
                // The service is out of reach or refused the session: try again a little later.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
