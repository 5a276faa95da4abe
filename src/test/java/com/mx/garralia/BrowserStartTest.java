/*
 * Checks the browser's start path end to end under Robolectric. It covers the application class
 * and launcher entry, a VIEW intent loaded into the active web tab, the page title reaching the
 * title view, and the bottom toolbar's back and forward buttons following the web view's history.
 * Page events are raised by calling the shadow web view's chrome and view clients directly. The
 * main looper is idled after setup so work posted during start has run before the tab is read.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.mx.braretro.MxToolBar;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any activity is built.
        TestSupport.startServer();
    }

    @Test
    public void appStartsAndTheLaunchUrlLoadsInAWebTab() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MxBrowser);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MxBrowserActivity.class.getName(), launcher.getComponent().getClassName());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class, view).setup().get();
        // Setup posts work to the main looper, and idling runs it so the tab has loaded the
        // intent's URL before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        WebTab tab = activity.getActiveTab();
        assertTrue(tab instanceof MxWebClientView);
        WebView webView = ((MxWebClientView) tab).getWebView();
        ShadowWebView page = shadowOf(webView);
        assertEquals("http://news.example/today", page.getLastLoadedUrl());
        // After a launch with a URL, the main frame holds no restore_home view.
        assertNull(activity.getMainFrame().findViewById(R.id.restore_home));

        page.getWebChromeClient().onReceivedTitle(webView, "Today's news");
        assertEquals("Today's news", ((TextView) activity.findViewById(R.id.page_title)).getText().toString());

        // Two history entries with the second one current means back is possible and forward is
        // not; the buttons only change once onPageFinished is reported.
        page.pushEntryToHistory("http://news.example/today");
        page.pushEntryToHistory("http://news.example/sport");
        page.getWebViewClient().onPageFinished(webView, "http://news.example/sport");
        MxToolBar toolbar = (MxToolBar) activity.findViewById(R.id.bottom_toolbar);
        assertTrue("back", toolbar.getChildAt(0).isEnabled());
        assertFalse("forward", toolbar.getChildAt(1).isEnabled());

        // The back command reaches the web view's goBack exactly once. Reporting the finished load
        // of the first page then refreshes the toolbar: back becomes disabled and forward becomes
        // enabled.
        activity.handleCommand(MxBrowserActivity.COMMAND_BACK, null);
        assertEquals(1, page.getGoBackInvocations());
        page.getWebViewClient().onPageFinished(webView, "http://news.example/today");
        assertFalse("back", toolbar.getChildAt(0).isEnabled());
        assertTrue("forward", toolbar.getChildAt(1).isEnabled());
    }
}
