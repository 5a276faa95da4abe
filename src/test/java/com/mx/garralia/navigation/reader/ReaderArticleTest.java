package com.mx.garralia.navigation.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.account.AccountManager;
import com.mx.garralia.cloud.CloudPreferences;
import com.mx.garralia.cloud.MxService;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.navigation.TestSupport;
import com.mx.garralia.preferences.BrowserPreferences;


import org.junit.Before;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Reading the reader's news: an article with its tools, the offline download over Wi-Fi and a
 * pushed hot-news item (a class of their own, so their loads start in a process of their own).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderArticleTest {

    private MxBrowserActivity activity;

    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = "http://127.0.0.1:" + com.mx.server.ReplacementServer.start(0);
        System.setProperty("mx.server", server);
    }

    @Before
    public void setUp() throws Exception {
        activity = ReaderTest.startWithCatalogue();
    }

    @Test
    public void anArticleLoadsItsBodyTakesItsToolsAndTheNextIsMarkedRead() throws Exception {
        // The channels' news, as the reader page's refresh loads them once the catalogue is in (the
        // start's refresh loads the channels before it syncs the catalogue).
        ReaderManager.getInstance(activity).reloadChannels();
        TestSupport.waitFor(() -> NewsDbHelper.getNewsList("2").size() == 12);
        ReaderItem first = NewsDbHelper.getNewsList("2").get(0);
        Context context = activity;
        Intent intent = new Intent(context, RssNewsReaderActivity.class).putExtra("secconId", "2").putExtra("position", 0);
        RssNewsReaderActivity reader = Robolectric.buildActivity(RssNewsReaderActivity.class, intent).setup().get();
        RssNewsReaderActivity.ReaderForLocalClientView view = (RssNewsReaderActivity.ReaderForLocalClientView) reader.clientView;
        TestSupport.waitFor(() -> "2".equals(NewsDbHelper.getInfoType(first.id, "2")));
        WebView page = ((ReaderPageView) view.viewPager.findViewWithTag(0)).webView;
        TestSupport.waitFor(() -> ReaderTest.lastUrl(page).equals("javascript:addData()"));

        reader.handleCommand(32853, null);
        assertEquals("javascript:setFontSize(28)", ReaderTest.lastUrl(page));
        reader.handleCommand(32854, null);
        assertTrue(ReaderTest.lastUrl(page).startsWith("javascript:changeColorMode("));
        assertTrue(BrowserPreferences.getInstance().nightMode);

        view.viewPager.setCurrentItem(1, false);
        ReaderItem second = NewsDbHelper.getNewsList("2").get(1);
        TestSupport.waitFor(() -> NewsDbHelper.getNews("2", second.id).readFlag);
    }

    @Test
    public void theOfflineDownloadFetchesTheSubscribedChannelsFullNewsOverWifi() throws Exception {
        TestSupport.onWifi();
        ReaderManager.getInstance(activity).scheduleOfflineDownload();
        TestSupport.waitFor(() -> {
            Cursor full = NewsDbHelper.getDatabase().rawQuery(
                    "SELECT COUNT(*) FROM reader_item WHERE section_id = ? AND info_type = 2", new String[] { "3" });
            full.moveToFirst();
            int count = full.getInt(0);
            full.close();
            return count == 12;
        });
    }

    @Test
    public void aPushedHotNewsItemOpensInTheReader() throws Exception {
        // The push service sends this device of the signed-in account the hot news of session 5.
        ServiceController<MxService> pushService = TestSupport.signIn(server, "hot@mail.example", "secret12");
        TestSupport.waitFor(() -> CloudDiskTransfer.getInstance().isReady());
        TestSupport.startPushService(pushService);
        HttpURLConnection push = (HttpURLConnection) new URL(server + "/push/send?userid=" + AccountManager.getUserId()
                + "&device=" + CloudPreferences.getDeviceId()).openConnection();
        push.setDoOutput(true);
        push.getOutputStream().write("{\"type\":\"hot_news\",\"id\":\"m1\",\"no\":5}".getBytes("UTF-8"));
        push.getInputStream().close();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification(5) != null);
        Intent open = shadowOf(shadowOf(notifications).getNotification(5).contentIntent).getSavedIntent();
        RssNewsReaderActivity reader = Robolectric.buildActivity(RssNewsReaderActivity.class, open).setup().get();
        WebView page = ((RssNewsReaderActivity.ReaderForPushClientView) reader.clientView).webView;
        TestSupport.waitFor(() -> shadowOf(page).getJavascriptInterface("rssRead") instanceof ContentJsObject
                && ((ContentJsObject) shadowOf(page).getJavascriptInterface("rssRead")).getContent() != null);
        assertTrue(((ContentJsObject) shadowOf(page).getJavascriptInterface("rssRead")).getContent().contains("\"title\""));
        TestSupport.signOut();
    }
}
