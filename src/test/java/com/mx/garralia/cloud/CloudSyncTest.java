/*
 * Drives a full browser activity through Robolectric against a server started once for the class,
 * and checks three sync paths for a signed-in account. The first uploads a page download to the
 * cloud disk and fetches it back. The second publishes open tabs under this device's id. The third
 * pushes bookmarks from one database and pulls them into an emptied one. Every test starts from
 * viewing(), signs in, and polls with waitFor until the relevant syncer reports ready before
 * acting, and the sign-out after each test keeps accounts from carrying over.
 */
package com.mx.garralia.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.download.DownloadService;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.TestSupport;
import com.mx.garralia.tabsync.MxSyncTabClientView;
import com.mx.garralia.webutil.NetworkUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Cloud sync of a signed-in account against the replacement server's file-sync server: the
 * cloud disk, the open tabs and the bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * Base address of the server, set once before any test runs and used to build sign-in, listing
     * and stored-file addresses.
     */
    private static String server;

    /**
     * Runs once for the class, so every test talks to the same server instance.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    /** Each test signs in; the next one starts as a guest. */
    @After
    public void signOut() throws InterruptedException {
        TestSupport.signOut();
    }

    /**
     * Wi-Fi and the push service are set up before the activity is built, so its startup already
     * sees them; idling the main looper afterwards runs the work that startup posted before the
     * test goes on.
     */
    private static MxBrowserActivity viewing(String url) {
        TestSupport.onWifi();
        TestSupport.bindPushService();
        MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sends a GET with no body through the test helper, passing the account's hash key where the
     * address needs it (the stored bookmarks file) and an empty key otherwise.
     */
    private static String get(String url, String hashKey) {
        return TestSupport.http("GET", url, hashKey, null);
    }

    /** The status and file of the download row of the cloud disk's file, or null. */
    private static String[] diskDownload(MxBrowserActivity activity, String serverPath) {
        // Filtering on type 'disk' limits the match to the fetch from the cloud disk, not any
        // other row that carries the same server path.
        Cursor c = activity.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] { "status", "_data" },
                "type = 'disk' AND server_path = ?", new String[] { serverPath }, null);
        // Only the first matching row is read; an empty cursor gives null, which callers check
        // before indexing.
        String[] row = c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
        c.close();
        return row;
    }

    @Test
    public void aDownloadForTheCloudIsUploadedListedAndComesBackEqual() throws Exception {
        MxBrowserActivity activity = viewing("http://news.example/today");
        // The download folder is pointed at a fresh temp directory, so sample.txt can't collide
        // with files left by other tests.
        AppConfig.downloadDir = Files.createTempDirectory("downloads").toFile().getPath() + "/";
        TestSupport.signIn(server, "disk@mail.example", "secret12");
        TestSupport.waitFor(() -> CloudDiskTransfer.getInstance().isReady());
        // These are the same bytes the server serves, read locally so the round trip can be
        // compared byte for byte.
        byte[] sample = Files.readAllBytes(new File("stubs/com/mx/server/data/download/sample.txt").toPath());

        // A page's download with "upload to cloud" ticked.
        ((MxWebClientView) activity.getViewManager().getActiveClient()).downloadStart(
                server + "/download/get?file=sample.txt", "UA", "attachment; filename=\"sample.txt\"", "text/plain",
                sample.length);
        // downloadStart shows a confirmation dialog, and ticking the upload box before pressing
        // the positive button is what marks this download for the cloud.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.uploadCloudCheckBox)).setChecked(true);
        confirm.findViewById(R.id.mx_alert_positive).performClick();
        // The service is built and given one start command by hand, which runs the queued
        // download. The wait then holds until the upload raises the count of new cloud files to 1.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> CloudTransferHelper.getNewCloudFileNum(activity) == 1);

        // The upload's record leaves the downloads, as on another device of the account.
        Cursor upload = activity.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] { "_id" },
                "server_path = ?", new String[] { "/sample.txt" }, null);
        upload.moveToFirst();
        // Removing the upload's row means the later tap must fetch the file from the cloud disk
        // instead of finding the local record.
        CloudTransferHelper.cancelTask(activity, ContentUris.withAppendedId(DownloadContract.CONTENT_URI, upload.getLong(0)),
                true, false);
        upload.close();

        // The downloads screen lists the cloud disk under the downloads, and a tap fetches the file back.
        ListView list = Robolectric.buildActivity(DownloadActivity.class).setup().get().getListView();
        // The cloud disk section is the adapter's last item. Once it has two children the listing
        // has loaded, and the file's entry is the child at index 1.
        ViewGroup cloud = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        TestSupport.waitFor(() -> cloud.getChildCount() == 2);
        assertEquals("sample.txt", ((TextView) cloud.getChildAt(1).findViewById(R.id.download_title)).getText().toString());
        // Opening the listing has reset the new file count from 1 to 0.
        assertEquals(0, CloudTransferHelper.getNewCloudFileNum(activity));
        cloud.getChildAt(1).performClick();
        // The row is looked up twice because it may not exist yet, and only status 200 counts as
        // finished before the file at its _data path is compared.
        TestSupport.waitFor(() -> diskDownload(activity, "/sample.txt") != null
                && "200".equals(diskDownload(activity, "/sample.txt")[0]));
        assertArrayEquals(sample, Files.readAllBytes(new File(diskDownload(activity, "/sample.txt")[1]).toPath()));
    }

    @Test
    public void theOpenTabsSyncedHereAreListedForTheAccountsOtherDevices() throws Exception {
        MxBrowserActivity activity = viewing("http://news.example/today");
        TestSupport.signIn(server, "tabs@mail.example", "secret12");
        // The syncer must be initialised after sign-in before its web url is read.
        TestSupport.waitFor(() -> TabSyncer.getInstance().isInitialized());
        // Tab sync turned on, as the settings screen saves it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("tab_sync", true).commit();
        // The listing address carries this device's id. Swapping it for another id shows what
        // another device of the account would see, and there the current page must appear, while
        // this device's own listing leaves it out.
        String page = NetworkUtils.resolveServerUrl(TabSyncer.getInstance().getWebUrl());
        String other = page.replaceFirst("deviceid=[^&]*", "deviceid=other");
        TestSupport.waitFor(() -> get(other, "").contains("http://news.example/today"));
        assertFalse(get(page, "").contains("http://news.example/today"));

        activity.openUrl("mx://tab", false);
        assertTrue(activity.getViewManager().getActiveClient() instanceof MxSyncTabClientView);
    }

    /**
     * Queries the bookmark table of the current database directly, so the check does not depend on
     * any screen.
     */
    private static boolean bookmarked(String url) {
        Cursor c = BrowserDatabaseHelper.getInstance().getCurrentDatabase().query("bookmark", new String[] { "_id" },
                "url = ?", new String[] { url }, null, null, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    @Test
    public void bookmarksSyncedFromOneDeviceAppearOnAnother() throws Exception {
        MxBrowserActivity activity = viewing("http://news.example/today");
        TestSupport.signIn(server, "fav@mail.example", "secret12");
        TestSupport.waitFor(() -> CloudDiskTransfer.getInstance().isReady());
        // Bookmarks the current page, and the bookmark screen's sync button then uploads it. The
        // wait reads the account's bookmarks.json under the filesync path with the account's hash
        // key until the page's host appears.
        activity.handleCommand(R.id.menu_add_bookmark, null);
        Robolectric.buildActivity(BookmarkActivity.class).setup().get().findViewById(R.id.btn_sync).performClick();
        String stored = server + "/filesync/mxfav/" + AccountManager.getUserId() + "/bookmarks.json";
        TestSupport.waitFor(() -> get(stored, AccountManager.getInstance().getHashKey()).contains("news.example"));

        // Another device of the account: its own, empty database.
        AccountManager.getInstance().clearUserData();
        AccountManager.getInstance().logout();
        TestSupport.signIn(server, "fav@mail.example", "secret12");
        TestSupport.waitFor(() -> CloudDiskTransfer.getInstance().isReady());
        assertFalse(bookmarked("http://news.example/today"));
        Robolectric.buildActivity(BookmarkActivity.class).setup().get().findViewById(R.id.btn_sync).performClick();
        TestSupport.waitFor(() -> bookmarked("http://news.example/today"));
    }
}
