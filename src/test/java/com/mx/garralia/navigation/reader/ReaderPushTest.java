/*
 * Signs an account in, starts the push client and posts a hot-news message for this device to the
 * server's push endpoint. It then waits for the notification and opens the reader from the intent
 * that the notification carries. The check passes once the reader page's "rssRead" JavaScript
 * object holds content that has a title. The server URL, stored when the class starts, is used for
 * both the sign-in and the push request. The order matters: the user and device ids only exist
 * after sign-in, and the push can only arrive after the push service has started.
 */
package com.mx.garralia.navigation.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.mx.account.AccountManager;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.cloud.CloudPreferences;
import com.mx.garralia.cloud.MxService;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.navigation.TestSupport;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * A hot-news item pushed to the signed-in device (a class of its own, so the push client it
 * starts stays out of the other reader tests' process).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPushTest {

    private MxBrowserActivity activity;

    /**
     * Base URL that TestSupport.startServer returns; both the sign-in and the push request go to
     * it.
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        // Set-up loads only the catalogue, not the channel lists.
        activity = ReaderTest.startWithCatalogue();
    }

    @Test
    public void aPushedHotNewsItemOpensInTheReader() throws Exception {
        // The push service sends this device of the signed-in account the hot news of session 5.
        ServiceController<MxService> pushService = TestSupport.signIn(server, "hot@mail.example", "secret12");
        // Sign-in hands back the push service's controller; the disk transfer must be ready before
        // the service is started.
        TestSupport.waitFor(() -> CloudDiskTransfer.getInstance().isReady());
        TestSupport.startPushService(pushService);
        // The push is addressed by user id and device id, and these are available only after the
        // sign-in above.
        HttpURLConnection push = (HttpURLConnection) new URL(server + "/push/send?userid=" + AccountManager.getUserId()
                + "&device=" + CloudPreferences.getDeviceId()).openConnection();
        // setDoOutput makes the connection send the JSON below as the request body.
        push.setDoOutput(true);
        // "no":5 is the number the notification is later looked up by.
        push.getOutputStream().write("{\"type\":\"hot_news\",\"id\":\"m1\",\"no\":5}".getBytes("UTF-8"));
        // Reading the response makes the request complete; closing the stream releases the
        // connection.
        push.getInputStream().close();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls the shadow NotificationManager until notification 5 has been posted.
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification(5) != null);
        // Takes the intent saved in the notification's PendingIntent and builds the reader from
        // it, as a tap on the notification would.
        Intent open = shadowOf(shadowOf(notifications).getNotification(5).contentIntent).getSavedIntent();
        RssNewsReaderActivity reader = Robolectric.buildActivity(RssNewsReaderActivity.class, open).setup().get();
        // An intent from a push gives the reader the push client view, which has a single WebView.
        WebView page = ((RssNewsReaderActivity.ReaderForPushClientView) reader.clientView).webView;
        // Waits until "rssRead" is a ContentJsObject that already holds content, so the
        // getContent() call below cannot return null.
        TestSupport.waitFor(() -> shadowOf(page).getJavascriptInterface("rssRead") instanceof ContentJsObject
                && ((ContentJsObject) shadowOf(page).getJavascriptInterface("rssRead")).getContent() != null);
        assertTrue(((ContentJsObject) shadowOf(page).getJavascriptInterface("rssRead")).getContent().contains("\"title\""));
        // Signing out is reached only if every check above passes.
        TestSupport.signOut();
    }
}
