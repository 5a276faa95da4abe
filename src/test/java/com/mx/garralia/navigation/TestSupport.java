/*
 * Helpers shared by the Robolectric tests: waiting loops that advance the main looper while other
 * threads finish, account and push-service setup against the local server, plain HTTP calls to it,
 * the network state, and finding and touching grid cells. startServer has to run before an
 * activity starts, since it sets the mx.server system property that points the app at the server.
 * The account helpers run in a set order: signIn binds the push service, registers and signs in;
 * startPushService then delivers the start that sign-in queued; signOut waits until the cloud
 * parts have stopped.
 */
package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.mx.account.AccountManager;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.garralia.cloud.MxService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * For tests whose jobs run on the app's own threads (the async queue, the pool, the replacement
 * server): waiting while the main looper runs, and the cells and touches of the home page's grids.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper, a frame at a time, until the condition holds or a minute passes. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances 20 ms of looper time and sleeps 50 ms of real time for the other
        // threads; 1200 rounds give at least 60 seconds, and the final assert fails the test if
        // the condition still does not hold.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Robolectric binds no service itself: a bind to MxService (the push connection that sign-in
     * starts) gets the service's own binder.
     */
    public static ServiceController<MxService> bindPushService() {
        // The service is created, and its own onBind result is registered for its component, so a
        // bindService to MxService connects to it.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MxService.class);
        ServiceController<MxService> service = Robolectric.buildService(MxService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));
        return service;
    }

    /**
     * A signed-in account, as the account screen leaves it: the e-mail account registered at the
     * sign-in stand-in of the server (if it is not yet), then signed in through AccountManager.
     */
    public static ServiceController<MxService> signIn(String server, String account, String pwd) throws Exception {
        ServiceController<MxService> service = bindPushService();
        // Writing to the output stream makes this a POST; opening the input stream sends it and
        // waits for the answer, whose body is not used.
        HttpURLConnection register = (HttpURLConnection) new URL(server + "/v1/register").openConnection();
        register.setDoOutput(true);
        register.getOutputStream().write(("account=" + account + "&pwd=" + pwd + "&type=email").getBytes("UTF-8"));
        register.getInputStream().close();
        // Sign-in has to return 0 for the test to go on.
        assertEquals(0, AccountManager.getInstance().signIn(account, pwd));
        // The account's broadcasts (its database, the cloud's start) reach their receivers.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * The push service gets the start that sign-in sent it (with the account), as the system would
     * start it: the push client then connects for the account.
     */
    public static void startPushService(ServiceController<MxService> service) throws InterruptedException {
        // A one-element array lets the lambda hand the found intent back out.
        Intent[] start = { null };
        waitFor(() -> {
            // Drains every queued service start; one counts only if it names MxService and carries
            // Anonymity set to false (a missing extra reads as true), and the last such start is
            // kept.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
                if (i.getComponent().getClassName().equals(MxService.class.getName()) && !i.getBooleanExtra("Anonymity", true)) {
                    start[0] = i;
                }
            }
            return start[0] != null;
        });
        // Delivers the found intent to onStartCommand with flags 0 and start id 1.
        service.withIntent(start[0]).startCommand(0, 1);
    }

    /**
     * Signs out as the account screen does, and waits until the cloud areas have stopped, so that
     * the next test's app starts without them, as a new process would.
     */
    public static void signOut() throws InterruptedException {
        AccountManager.getInstance().logout();
        // The logout broadcast goes out along with the logout call, and the wait that follows ends
        // only once both cloud parts report that they have stopped.
        ActionBroadcastManager.getInstance().sendGlobalBroadcast(new Intent("com.mx.garralia.LOGOUT"));
        waitFor(() -> !CloudDiskTransfer.getInstance().isReady() && !TabSyncer.getInstance().isInitialized());
    }

    /**
     * The answer to a request that another device or a service sends the replacement server (the
     * session key in a "hashkey" header when given); "" when it fails.
     */
    public static String http(String method, String url, String hashKey, String body) {
        // Any failure yields an empty string, including an error status, which makes
        // getInputStream throw.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (hashKey != null) {
                connection.setRequestProperty("hashkey", hashKey);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes("UTF-8"));
            }
            try (java.io.InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** Starts the replacement server on a free port and points the app at it; its address. */
    public static String startServer() throws java.io.IOException {
        // Port 0 lets the server pick a free port; start returns it, and it becomes part of the
        // address.
        String server = "http://127.0.0.1:" + com.mx.server.ReplacementServer.start(0);
        System.setProperty("mx.server", server);
        return server;
    }

    /** The device on Wi-Fi, where cloud transfers and the reader's offline download go on. */
    public static void onWifi() {
        // Replaces the active network with a connected Wi-Fi network.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** The quick dial grid of the home page on display. */
    public static MxHomeView homeGrid(com.mx.garralia.MxBrowserActivity activity) {
        // Casts the active client to the home view, so it fails when a web page is showing.
        return ((MxBrowserHomeView) activity.getViewManager().getActiveClient()).homeView;
    }

    /** A cell as the grid lays it out on the next frame. */
    public static View cell(AbsListView grid, int position) {
        // Runs 50 ms of looper time so layout has happened, then turns the adapter position into a
        // child index; a position that is not on screen gives null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** A touch at the centre of a cell of the grid. */
    public static void touch(AbsListView grid, int action, View cell) {
        // Down time and event time are both now, and the point is the cell's centre in the grid's
        // coordinates, since a child's left and top are relative to the grid.
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }
}
