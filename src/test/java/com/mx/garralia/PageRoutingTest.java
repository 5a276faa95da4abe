/*
 * Checks how addresses and intents are routed to views and tabs. ClientViewManager picks a client
 * view class from the URL's scheme. Custom intent actions choose between a background tab, the
 * current tab and a new foreground tab. A long press on a link offers opening it in a new window
 * through a started intent, and an sms: link in a page goes to the messaging app. Each test starts
 * from one activity built from a VIEW intent, with the main looper idled so its first tab exists.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.mx.braretro.MxMenuItemImpl;
import com.mx.garralia.clientviews.BrowserClientViewIndex;
import com.mx.garralia.clientviews.MxDataWebClientView;
import com.mx.garralia.clientviews.MxLocalWebClientView;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.multiplesdk.MxWebClientViewV8;
import com.mx.garralia.navigation.TestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PageRoutingTest {

    /**
     * Kept so tests can deliver further intents to the same running activity through newIntent.
     */
    private ActivityController<MxBrowserActivity> controller;
    private MxBrowserActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        controller = Robolectric.buildActivity(MxBrowserActivity.class, view).setup();
        // Runs work posted during setup, so the first tab exists before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
    }

    @Test
    public void eachKindOfAddressGetsItsView() {
        // Shared instance that maps each scheme to its own view type: http(s), data, file and mx
        // each get a different class, and an unsupported scheme such as ftp gets null.
        ClientViewManager rules = ClientViewManager.getInstance();
        assertTrue(rules.getClientView("https://news.example/") instanceof MxWebClientViewV8);
        assertTrue(rules.getClientView("data:text/html,<p>hi</p>") instanceof MxDataWebClientView);
        assertTrue(rules.getClientView("file:///sdcard/page.html") instanceof MxLocalWebClientView);
        assertTrue(rules.getClientView("mx://views") instanceof BrowserClientViewIndex);
        assertNull(rules.getClientView("ftp://files.example/"));
    }

    @Test
    public void linksOpenInABackgroundTabOrTheCurrentOne() {
        WebTab first = activity.getActiveTab();

        // OPEN_BG_IN_NEW adds a second group but leaves group 0 active, so the new page is reached
        // by index 1 rather than through the active tab.
        controller.newIntent(new Intent("com.mx.garralia.OPEN_BG_IN_NEW", Uri.parse("http://news.example/sport")));
        assertEquals(2, activity.getViewManager().getGroupCount());
        assertEquals(0, activity.getViewManager().getActiveGroupIndex());
        assertEquals("http://news.example/sport", activity.getViewManager().getClientAt(1).getUrl());

        // OPEN_CURRENT loads into the active tab in place: the group count stays at 2 and the same
        // tab object remains active.
        controller.newIntent(new Intent("com.mx.garralia.OPEN_CURRENT", Uri.parse("http://news.example/weather")));
        assertEquals(2, activity.getViewManager().getGroupCount());
        assertSame(first, activity.getActiveTab());
        assertEquals("http://news.example/weather",
                shadowOf(((MxWebClientView) first).getWebView()).getLastLoadedUrl());

        // OPEN_IN_NEW adds a third group and makes it the active one.
        controller.newIntent(new Intent("com.mx.garralia.OPEN_IN_NEW", Uri.parse("http://news.example/arts")));
        assertEquals(3, activity.getViewManager().getGroupCount());
        assertEquals("http://news.example/arts", activity.getActiveTab().getUrl());
    }

    @Test
    public void aLongPressedLinksMenuOpensItInANewTab() {
        WebView page = ((MxWebClientView) activity.getActiveTab()).getWebView();
        // A hit-test result of the link type is what makes the long press show a menu; item 1 of
        // that menu is "Open in new window".
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "http://news.example/linked"));
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ListPopupContent);
        assertEquals("Open in new window", ((MxMenuItemImpl) menu.getAdapter().getItem(1)).getTitle());
        // Clicking the item does not open a tab directly; it starts an intent, which is then
        // handed back through newIntent to produce the new group at index 1.
        menu.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://news.example/linked", open.getDataString());
        controller.newIntent(open);
        assertEquals(2, activity.getViewManager().getGroupCount());
        assertEquals("http://news.example/linked", activity.getViewManager().getClientAt(1).getUrl());

        // A plain spot of the page has no menu.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // With an UNKNOWN_TYPE hit and no extra, the listener returns false, so the long press is
        // not consumed.
        assertFalse(shadowOf(page).getOnLongClickListener().onLongClick(page));
    }

    @Test
    public void aPagesSmsLinkOpensTheMessagingAppWithItsBody() {
        WebView page = ((MxWebClientView) activity.getActiveTab()).getWebView();
        // Returning true means the web view does not load the sms: URL itself. The query is split
        // off, so the data becomes sms:5550100 and the decoded body "See you" goes into the
        // sms_body extra.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sms:5550100?body=See%20you"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:5550100", sms.getDataString());
        assertEquals("See you", sms.getStringExtra("sms_body"));
        // An ordinary http link returns false and is left for the web view to load.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/next"));
    }
}
