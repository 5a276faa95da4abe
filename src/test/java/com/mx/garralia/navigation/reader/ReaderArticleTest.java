/*
 * Opens the reader activity straight at the third item of channel "2" and checks three things on
 * the article page's script: its data loads, the tool commands reach it, and moving the pager to
 * the next item marks that item read in the database. The server is started once for the class,
 * and each test's set-up then builds a browser whose catalogue and channel lists are already
 * loaded. The test reads items, info types and read flags from NewsDbHelper, and it polls with
 * TestSupport.waitFor because the loads end off the test thread.
 */
package com.mx.garralia.navigation.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.navigation.TestSupport;
import com.mx.garralia.preferences.BrowserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading an article of the reader's news with its tools (a class of its own, so its loads start
 * in a process of their own).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderArticleTest {

    /**
     * Browser set up fresh for each test; here it serves only as the Context for the reader's
     * intent.
     */
    private MxBrowserActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once, before any @Before, so the server is up when set-up starts the reader's
        // refresh.
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        // Set-up returns only after channels "2" and "3" each list 12 items, so the get(2) and
        // get(3) below index into full lists.
        activity = ReaderTest.startWithChannels();
    }

    @Test
    public void anArticleLoadsItsBodyTakesItsToolsAndTheNextIsMarkedRead() throws Exception {
        // Opened at the third news: the tools act on its page from the start.
        ReaderItem third = NewsDbHelper.getNewsList("2").get(2);
        Context context = activity;
        // "secconId" and "position" are the same extras the channel list puts on its intent, as
        // ReaderTest checks; position 2 is the third item.
        Intent intent = new Intent(context, RssNewsReaderActivity.class).putExtra("secconId", "2").putExtra("position", 2);
        RssNewsReaderActivity reader = Robolectric.buildActivity(RssNewsReaderActivity.class, intent).setup().get();
        // A section id with a position gives the local client view; a pushed item gets
        // ReaderForPushClientView instead, as ReaderPushTest shows.
        RssNewsReaderActivity.ReaderForLocalClientView view = (RssNewsReaderActivity.ReaderForLocalClientView) reader.clientView;
        // ReaderOfflineTest counts info_type 2 as an item with its full text, so this waits until
        // the third item's body is stored.
        TestSupport.waitFor(() -> "2".equals(NewsDbHelper.getInfoType(third.id, "2")));
        // The pager tags each page with its position, so tag 2 finds the page of the third item.
        WebView page = ((ReaderPageView) view.viewPager.findViewWithTag(2)).webView;
        // The tool commands below are checked through the last loaded URL, so they must run only
        // after addData() has been loaded.
        TestSupport.waitFor(() -> ReaderTest.lastUrl(page).equals("javascript:addData()"));

        // After this command the page's last load must be setFontSize(28).
        reader.handleCommand(32853, null);
        assertEquals("javascript:setFontSize(28)", ReaderTest.lastUrl(page));
        // Both the page call and BrowserPreferences.nightMode are checked, because the command
        // must change the page and the stored setting.
        reader.handleCommand(32854, null);
        assertTrue(ReaderTest.lastUrl(page).startsWith("javascript:changeColorMode("));
        assertTrue(BrowserPreferences.getInstance().nightMode);

        // Without smooth scrolling the pager lands on position 3 (the fourth item) in one step.
        view.viewPager.setCurrentItem(3, false);
        ReaderItem fourth = NewsDbHelper.getNewsList("2").get(3);
        // The read flag is read from the database on every poll, so this passes once the reader
        // has stored it.
        TestSupport.waitFor(() -> NewsDbHelper.getNews("2", fourth.id).readFlag);
    }
}
