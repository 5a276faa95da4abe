package com.mx.garralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.mx.account.AccountManager;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.navigation.TestSupport;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Sending to the account's other devices and to friends, receiving what another device sent
 * (offline and through the push channel), and retrying a failed send, against the replacement
 * server. "The other device" is this test, talking to the server as a client would.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSendTest {

    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = "http://127.0.0.1:" + com.mx.server.ReplacementServer.start(0);
        System.setProperty("mx.server", server);
    }

    @After
    public void signOut() throws InterruptedException {
        System.setProperty("mx.server", server);
        TestSupport.signOut();
    }

    private static String http(String method, String path, String hashKey, String body) {
        return TestSupport.http(method, server + path, hashKey, body);
    }

    /** The push service that sign-in starts, as the system would start it with sign-in's intent. */
    private static ServiceController<MxService> pushService;

    /** This device on Wi-Fi, signed in to the account, with its cloud areas ready. */
    private static MxBrowserActivity signedIn(String account) throws Exception {
        TestSupport.onWifi();
        MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pushService = TestSupport.signIn(server, account, "secret12");
        TestSupport.waitFor(() -> CloudDiskTransfer.getInstance().isReady());
        return activity;
    }

    private static MxCloudSendActivity sendScreen(MxBrowserActivity activity) {
        activity.handleCommand(R.id.menu_cloud_send, null);
        return Robolectric.buildActivity(MxCloudSendActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
    }

    /** The address that the notification of a received page opens, or null. */
    private static String notified(String url) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notification.contentIntent != null
                    && url.equals(shadowOf(notification.contentIntent).getSavedIntent().getDataString())) {
                return url;
            }
        }
        return null;
    }

    @Test
    public void aPageSentToAnotherDeviceOfTheAccountArrivesThere() throws Exception {
        MxBrowserActivity activity = signedIn("send@mail.example");
        String user = AccountManager.getUserId();
        String key = AccountManager.getInstance().getHashKey();
        http("POST", "/transfile/device", null, "action=init&user=" + user + "&authkey=" + key + "&device=tablet&name=Tablet");

        MxCloudSendActivity send = sendScreen(activity);
        TestSupport.waitFor(() -> {
            for (int i = 0; i < send.deviceAdapter.getCount(); i++) {
                if ("Tablet".equals(send.deviceAdapter.getItem(i).name)) {
                    ((ListView) send.sendView).performItemClick(null, i, i);
                    return true;
                }
            }
            return false;
        });
        String[] arrived = { "[]" };
        TestSupport.waitFor(() -> arrived[0].startsWith("[{") || (arrived[0] = http("GET",
                "/transfile/device?action=get&user=" + user + "&authkey=" + key + "&device=tablet", null, null)).startsWith("[{"));
        JSONObject message = new JSONArray(arrived[0]).getJSONObject(0);
        assertEquals("url", message.getString("type"));
        assertEquals("http://news.example/today",
                http("GET", "/filesync/dsnd/" + user + message.getString("path"), key, null));
    }

    @Test
    public void pagesFromAnotherDeviceArriveOfflineAndThroughThePush() throws Exception {
        // The other device signs in and sends a page while this one is not connected.
        http("POST", "/v1/register", null, "account=recv@mail.example&pwd=secret12&type=email");
        JSONObject other = new JSONObject(http("POST", "/v1/login", null, "account=recv@mail.example&pwd=secret12"));
        String user = other.getString("userid");
        String key = other.getString("hashkey");
        String here = CloudPreferences.getDeviceId();
        http("PUT", "/filesync/dsnd/" + user + "/tablet/1?mode=overwrite", key, "http://news.example/offline");
        http("POST", "/transfile/device", null, "action=send&user=" + user + "&authkey=" + key
                + "&device=tablet&to_device=" + here + "&path=/tablet/1&type=url&screen_name=Offline");

        signedIn("recv@mail.example");
        TestSupport.waitFor(() -> notified("http://news.example/offline") != null);

        TestSupport.startPushService(pushService);
        http("PUT", "/filesync/dsnd/" + user + "/tablet/2?mode=overwrite", key, "http://news.example/pushed");
        http("POST", "/transfile/device", null, "action=send&user=" + user + "&authkey=" + key
                + "&device=tablet&to_device=" + here + "&path=/tablet/2&type=url&screen_name=Pushed");
        TestSupport.waitFor(() -> notified("http://news.example/pushed") != null);
    }

    private static void shareWithFriend(MxCloudSendActivity send, String address, String text) {
        send.contactsTab.performClick();
        send.contactInput.setText(address);
        send.contactInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        send.messageInput.setText(text);
        send.contactsView.findViewById(R.id.cloud_send_button).performClick();
    }

    @Test
    public void aShareWithAFriendIsPostedAndAFailedOneIsSentAgainFromItsNotification() throws Exception {
        MxBrowserActivity activity = signedIn("share@mail.example");
        shareWithFriend(sendScreen(activity), "f@x.cc", "Have a look");
        TestSupport.waitFor(() -> http("GET", "/share?target=f@x.cc", null, null).contains("Have a look"));
        assertTrue(http("GET", "/share?target=f@x.cc", null, null).contains("\"targets\""));

        // With the server out of reach the share fails, and its notification sends it again.
        System.setProperty("mx.server", "http://127.0.0.1:1");
        shareWithFriend(sendScreen(activity), "g@x.cc", "Second look");
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification[] failed = { null };
        TestSupport.waitFor(() -> {
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                if (notification.contentIntent != null && "cloud_resend_data_action".equals(
                        shadowOf(notification.contentIntent).getSavedIntent().getAction())) {
                    failed[0] = notification;
                }
            }
            return failed[0] != null;
        });
        System.setProperty("mx.server", server);
        failed[0].contentIntent.send();
        TestSupport.waitFor(() -> http("GET", "/share?target=g@x.cc", null, null).contains("Second look"));
    }
}
