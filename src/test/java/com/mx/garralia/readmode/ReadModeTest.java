/*
 * Covers read mode from both ends. First a page in a browser tab is finished by hand, the
 * "readdetect" JavaScript object is told it found an article, and the address-bar button then
 * starts ReadModeActivity with the body, the next-page URL and the page URL as extras. Then the
 * reading page is built from such extras and checked through the last URL its WebView loaded: the
 * zoom command, the font size the page reports and stores, the pull that appends the next page,
 * and the colour command. The JavaScript objects come from JsInterface, so a browser activity is
 * built first to register them. The main looper is idled after each call so that posted work runs
 * before the checks.
 */
package com.mx.garralia.readmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.mx.cyvonor.JsInterface;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.TestSupport;
import com.mx.garralia.preferences.BrowserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Read mode from the address bar: the detect script's article lights the button, the button starts
 * the reading page, whose zoom keeps the font size and whose pull appends the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadModeTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike ReaderTest.lastUrl, this returns null before any load.
     */
    private static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void anArticleLightsTheButtonWhichStartsReadModeWithItsBody() {
        // A VIEW intent makes the browser open the http URL in its active tab.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        MxBrowserActivity browser = Robolectric.buildActivity(MxBrowserActivity.class, view).setup().get();
        idle();
        MxWebClientView tab = (MxWebClientView) browser.getViewManager().getActiveClient();
        WebView webView = tab.getWebView();
        // No real page loads here, so onPageFinished is called by hand before the detect result is
        // delivered.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://news.example/today");
        ((JsObjReadDetect) JsInterface.getInstance().getJsObject("readdetect"))
                .notifyReadModeSuccess("<p>Body</p>", "http://news.example/today/2");
        // The detect result reaches the tab and the button through posted work, which this idle
        // runs.
        idle();
        assertTrue(tab.isInReadMode());
        View button = browser.findViewById(R.id.address_read_mode);
        assertTrue(button.isEnabled());

        // The click starts ReadModeActivity; the next page comes from the detect result and the
        // URL from the tab.
        button.performClick();
        Intent read = shadowOf(browser).getNextStartedActivity();
        assertEquals(ReadModeActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("<p>Body</p>", read.getStringExtra("body"));
        assertEquals("http://news.example/today/2", read.getStringExtra("nextpage"));
        assertEquals("http://news.example/today", read.getStringExtra("url"));
    }

    @Test
    public void theReadingPageZoomsKeepsItsFontSizeAndAppendsTheNextPage() {
        // Read mode starts from the browser, which registers the page scripts' objects.
        Robolectric.buildActivity(MxBrowserActivity.class).setup();
        // Idles so the browser's registration of the page scripts' objects has run before the
        // reading page is built.
        idle();
        Intent extras = new Intent().putExtra("body", "<p>Body</p>").putExtra("nextpage", "http://news.example/today/2")
                .putExtra("title", "Today").putExtra("url", "http://news.example/today");
        ReadModeActivity read = Robolectric.buildActivity(ReadModeActivity.class, extras).setup().get();
        idle();
        // JsObjReadHtml hands the page the body from the intent's "body" extra.
        assertEquals("<p>Body</p>", new JsObjReadHtml(read).getHtml());

        // After this command the reading page's last load must be zoomIn().
        read.handleCommand(32853, null);
        assertEquals("javascript:zoomIn()", lastUrl(read.mDisplayWebView));
        // The page reports its font size as a string, and it is stored under "readmode_font_size".
        new JsObjReadHtml(read).notifyFontSizeChanged("24");
        idle();
        assertEquals("24", BrowserPreferences.getInstance().getString("readmode_font_size", ""));
        // useCustomizedFontSize sends the stored size to the page as a quoted string.
        read.useCustomizedFontSize();
        assertEquals("javascript:setFontSize('24')", lastUrl(read.mDisplayWebView));

        ((JsObjReadNext) JsInterface.getInstance().getJsObject("readnext")).notifyReadModeSuccess("<p>Two</p>", "");
        idle();
        // The pull appends the page found above; its empty next-page URL makes it the last page,
        // and mBody becomes its body.
        read.onRefresh();
        idle();
        assertTrue(lastUrl(read.mDisplayWebView).startsWith("javascript:addPageTouch("));
        assertEquals("<p>Two</p>", read.mBody);
        assertTrue(read.mIsLastPage);

        // After this command the page's last load must be changeColorMode(0).
        read.handleCommand(32856, null);
        assertEquals("javascript:changeColorMode(0)", lastUrl(read.mDisplayWebView));
    }
}
