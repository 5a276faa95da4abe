/*
 * Runs the browser signed in to the test server and plays the other side of each exchange with
 * direct HTTP calls through TestSupport.http. signedIn sets up Wi-Fi, the browser, sign-in and the
 * push service handle, then waits for the cloud disk to be ready. sentToTablet registers a second
 * device for the account, taps it in a send screen and polls that device's queue for the message.
 * otherDevice and sendFromTablet work the other way, storing content under /tablet/n and queuing
 * it for this device. The mx.server property and the signed-in account are shared between tests,
 * so the After hook restores the property and signs out.
 */
package com.mx.garralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mx.account.AccountManager;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.util.FileUtils;
import com.mx.garralia.navigation.TestSupport;


import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Function;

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
import org.robolectric.fakes.RoboMenuItem;

/**
 * Sending to the account's other devices and to friends, receiving what another device sent
 * (offline and through the push channel), and retrying a failed send, against the replacement
 * server. "The other device" is this test, talking to the server as a client would.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSendTest {

    /**
     * Base address from TestSupport.startServer, put in front of every path by http().
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void signOut() throws InterruptedException {
        // A test may point mx.server at an address that cannot be reached; restoring it first lets
        // sign-out and the following tests reach the server again.
        System.setProperty("mx.server", server);
        TestSupport.signOut();
    }

    private static String http(String method, String path, String hashKey, String body) {
        // Callers pass a session key when acting as a signed-in client and null otherwise; the
        // body is null for GET requests.
        return TestSupport.http(method, server + path, hashKey, body);
    }

    /** The push service that sign-in starts, as the system would start it with sign-in's intent. */
    private static ServiceController<MxService> pushService;

    /** This device on Wi-Fi, signed in to the account, with its cloud areas ready. */
    private static MxBrowserActivity signedIn(String account) throws Exception {
        // Wi-Fi is set before the browser starts, and the browser opens on a page so there is a
        // current address to send.
        TestSupport.onWifi();
        MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Sign-in returns the push service controller, kept in the static field so a test can
        // start it later.
        pushService = TestSupport.signIn(server, account, "secret12");
        // Tests go on only once CloudDiskTransfer reports ready.
        TestSupport.waitFor(() -> CloudDiskTransfer.getInstance().isReady());
        return activity;
    }

    private static MxCloudSendActivity sendScreen(MxBrowserActivity activity) {
        // The menu command starts the send activity; the started intent is replayed into an
        // MxCloudSendActivity built by Robolectric.
        activity.handleCommand(R.id.menu_cloud_send, null);
        return Robolectric.buildActivity(MxCloudSendActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
    }

    /** The address that the notification of a received page opens, or null. */
    private static String notified(String url) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Looks at every posted notification for a content intent whose data is the url; the url
        // itself is returned as a non-null marker, null when none matches.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notification.contentIntent != null
                    && url.equals(shadowOf(notification.contentIntent).getSavedIntent().getDataString())) {
                return url;
            }
        }
        return null;
    }

    /**
     * The message that a tap on the account's other device, "Tablet", queues for it in the send
     * screen that open gives.
     */
    private static JSONObject sentToTablet(MxBrowserActivity activity, Function<MxBrowserActivity, MxCloudSendActivity> open)
            throws Exception {
        String user = AccountManager.getUserId();
        String key = AccountManager.getInstance().getHashKey();
        // Registers a device named Tablet for this account with the server, so the send screen can
        // list it.
        http("POST", "/transfile/device", null, "action=init&user=" + user + "&authkey=" + key + "&device=tablet&name=Tablet");
        MxCloudSendActivity send = open.apply(activity);
        // Row 0 of the device list is the cloud disk, so Tablet must appear at position 1 before
        // it is tapped.
        TestSupport.waitFor(() -> send.deviceAdapter.getCount() > 1 && "Tablet".equals(send.deviceAdapter.getItem(1).name));
        ((ListView) send.sendView).performItemClick(null, 1, 1);
        // A one-element array lets the lambda keep the last response between polls.
        String[] arrived = { "[]" };
        // Once a non-empty JSON array has arrived the first check short-circuits; until then each
        // poll fetches the tablet's queue again and stores it.
        TestSupport.waitFor(() -> arrived[0].startsWith("[{") || (arrived[0] = http("GET",
                "/transfile/device?action=get&user=" + user + "&authkey=" + key + "&device=tablet", null, null)).startsWith("[{"));
        // Returns the first queued message, which carries the type, path and screen_name the tests
        // check.
        return new JSONArray(arrived[0]).getJSONObject(0);
    }

    @Test
    public void aPageSentToAnotherDeviceOfTheAccountArrivesThere() throws Exception {
        MxBrowserActivity activity = signedIn("send@mail.example");
        JSONObject message = sentToTablet(activity, CloudSendTest::sendScreen);
        assertEquals("url", message.getString("type"));
        // A url message points at stored content; fetching that path in the sending user's dsnd
        // area must give back the page address.
        assertEquals("http://news.example/today", http("GET", "/filesync/dsnd/" + AccountManager.getUserId()
                + message.getString("path"), AccountManager.getInstance().getHashKey(), null));
    }

    /** The send screen as another app's share of text opens it (no subject). */
    private static MxCloudSendActivity shared(MxBrowserActivity activity, String text) {
        // The share carries only EXTRA_TEXT, no subject.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(MxCloudSendActivity.class, share.setClass(activity, MxCloudSendActivity.class))
                .setup().get();
    }

    @Test
    public void aPageSharedFromAnotherAppReachesTheDeviceUnderItsAddress() throws Exception {
        MxBrowserActivity activity = signedIn("shared@mail.example");
        JSONObject message = sentToTablet(activity, a -> shared(a, "http://news.example/shared"));
        // With no subject, the shared text itself becomes the message's screen_name.
        assertEquals("http://news.example/shared", message.getString("screen_name"));
    }

    @Test
    public void aFileSharedFromAnotherAppsContentReachesTheDevice() throws Exception {
        MxBrowserActivity activity = signedIn("content@mail.example");
        Uri content = Uri.parse("content://other.app.files/notes.txt");
        // Registers a stream for the content URI so the send screen can read the bytes of notes
        // from it.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("notes".getBytes("UTF-8")));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, content);
        JSONObject message = sentToTablet(activity, a -> Robolectric.buildActivity(MxCloudSendActivity.class,
                share.setClass(a, MxCloudSendActivity.class)).setup().get());
        // The file's bytes must come back from the path that the message names.
        assertEquals("notes", http("GET", "/filesync/dsnd/" + AccountManager.getUserId() + message.getString("path"),
                AccountManager.getInstance().getHashKey(), null));
    }

    @Test
    public void pagesAndTextsSentToTheCloudDiskAreEachKeptUnderTheirOwnName() throws Exception {
        MxBrowserActivity activity = signedIn("texts@mail.example");
        // Each entry is read back from the signed-in user's disk area with the user's session key.
        String disk = "/filesync/disk/" + AccountManager.getUserId() + "/";
        String key = AccountManager.getInstance().getHashKey();
        // Two pages whose addresses share their first 40 characters, from the main menu's send.
        for (String page : new String[] { "http://harbor.example/timetables/2026/winter/ferries",
                "http://harbor.example/timetables/2026/winter/buses" }) {
            // The two addresses differ only after their first 40 characters, and each must be kept
            // and read back under its own name.
            activity.openUrl(page, false);
            // The first row of the devices tab is the cloud disk.
            ((ListView) sendScreen(activity).sendView).performItemClick(null, 0, 0);
            // getFileName gives the disk name for a url send; it is URL-encoded in the request
            // path.
            String name = MxCloudSendActivity.getFileName(page, "url");
            TestSupport.waitFor(() -> page.equals(http("GET", disk + Uri.encode(name), key, null)));
        }
        ((ListView) shared(activity, "Buy milk").sendView).performItemClick(null, 0, 0);
        // Shared text with no subject is kept on the disk as Buy milk.txt.
        TestSupport.waitFor(() -> "Buy milk".equals(http("GET", disk + Uri.encode("Buy milk.txt"), key, null)));
    }

    /** The account's other device, signed up and signed in at the server: its user id and session key. */
    private static JSONObject otherDevice(String account) throws Exception {
        // Registers and logs in as a second client; the login response supplies the userid and
        // hashkey that sendFromTablet reads.
        http("POST", "/v1/register", null, "account=" + account + "&pwd=secret12&type=email");
        return new JSONObject(http("POST", "/v1/login", null, "account=" + account + "&pwd=secret12"));
    }

    /** The other device stores the content at /tablet/n and sends it to this device. */
    private static void sendFromTablet(JSONObject other, int n, String type, String name, String content) throws Exception {
        String user = other.getString("userid");
        String key = other.getString("hashkey");
        // Stores the content in the other device's dsnd area, overwriting any earlier upload at
        // that path.
        http("PUT", "/filesync/dsnd/" + user + "/tablet/" + n + "?mode=overwrite", key, content);
        // Queues the message for this device's id from CloudPreferences; the tests pass type url
        // for pages and file for files.
        http("POST", "/transfile/device", null, "action=send&user=" + user + "&authkey=" + key + "&device=tablet&to_device="
                + CloudPreferences.getDeviceId() + "&path=/tablet/" + n + "&type=" + type + "&screen_name=" + name);
    }

    @Test
    public void pagesFromAnotherDeviceArriveOfflineAndThroughThePush() throws Exception {
        // The other device signs in and sends a page while this one is not connected.
        JSONObject other = otherDevice("recv@mail.example");
        // Sending before this device signs in leaves the message queued, where sign-in must find
        // it and post a notification.
        sendFromTablet(other, 1, "url", "Offline", "http://news.example/offline");

        signedIn("recv@mail.example");
        TestSupport.waitFor(() -> notified("http://news.example/offline") != null);

        // The second send is expected to arrive through the push service started here from the
        // controller kept by signedIn.
        TestSupport.startPushService(pushService);
        sendFromTablet(other, 2, "url", "Pushed", "http://news.example/pushed");
        TestSupport.waitFor(() -> notified("http://news.example/pushed") != null);
    }

    @Test
    public void aFileFromAnotherDeviceIsDownloadedAndDeletingItDeletesItsMessage() throws Exception {
        JSONObject other = otherDevice("file@mail.example");
        sendFromTablet(other, 3, "file", "list.txt", "shopping list");

        signedIn("file@mail.example");
        // The received file is expected at the download path for its screen name.
        File file = new File(FileUtils.getDownloadPath("list.txt"));
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        TestSupport.waitFor(() -> {
            // Idling the looper inside the poll lets the list's cursor refresh; column 4 of the
            // first row is read as the download status.
            shadowOf(Looper.getMainLooper()).idle();
            return downloads.getListAdapter().getCount() > 0
                    && DownloadContract.isSuccessStatus(((Cursor) downloads.getListAdapter().getItem(0)).getInt(4));
        });
        assertEquals("shopping list", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The context menu's remove item (DownloadActivity.MENU_REMOVE) on the received file's row.
        downloads.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 2) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The menu item is built directly rather than from a long press, so its menu info
                // is supplied by hand and points at the first row's id.
                return new AdapterView.AdapterContextMenuInfo(null, 0, downloads.getListAdapter().getItemId(0));
            }
        });
        // Removing must delete both the local file and the download row whose server_path is
        // /tablet/3.
        TestSupport.waitFor(() -> !file.exists() && downloads.getContentResolver().query(DownloadContract.CONTENT_URI,
                null, "server_path = '/tablet/3'", null, null).getCount() == 0);
        // The content on the sender's side must be gone as well, so the server answers with an
        // empty body.
        assertEquals("", http("GET", "/filesync/dsnd/" + other.getString("userid") + "/tablet/3", other.getString("hashkey"), null));
    }

    private static void shareWithFriend(MxCloudSendActivity send, String address, String text) {
        // Switches to the contacts tab and confirms the friend's address with the done action
        // before writing the message.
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
        // The server's record for the target must hold the message and include a targets field.
        TestSupport.waitFor(() -> http("GET", "/share?target=f@x.cc", null, null).contains("Have a look"));
        assertTrue(http("GET", "/share?target=f@x.cc", null, null).contains("\"targets\""));

        // With the server out of reach the share fails, and its notification sends it again.
        System.setProperty("mx.server", "http://127.0.0.1:1");
        // Sent while mx.server points at an unreachable address, this share fails.
        shareWithFriend(sendScreen(activity), "g@x.cc", "Second look");
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A one-element holder lets the poll hand back the notification whose content intent
        // carries the resend action.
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
        // The server address is restored before the resend so the retried share can reach it.
        System.setProperty("mx.server", server);
        // Firing the notification's pending intent sends the failed share again.
        failed[0].contentIntent.send();
        TestSupport.waitFor(() -> http("GET", "/share?target=g@x.cc", null, null).contains("Second look"));
    }
}
