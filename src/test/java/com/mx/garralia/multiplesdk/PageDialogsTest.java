/*
 * Drives the browser's page client through the WebView callbacks that Robolectric exposes, and
 * checks the dialog or side effect each callback produces. Each test starts a fresh
 * MxBrowserActivity on a view intent for a news page, takes the active MxWebClientViewV8 and its
 * WebView, and then calls the shadow's WebViewClient or WebChromeClient directly, as the engine
 * would. Dialog buttons are pressed on the most recently shown dialog, and the main looper runs
 * after each action so posted work has finished before the assertions. The local server is started
 * once for the class, so requests made at startup get an answer.
 */
package com.mx.garralia.multiplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.cyvonor.JsControl;
import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjNextPage;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.UserAgentManager;
import com.mx.garralia.navigation.TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {

    /**
     * An image whose bytes travel inside the address as a data URI; both downloads in the save
     * test use it.
     */
    private static final String IMAGE = "data:image/png;base64,iVBORw0KGgo=";

    private MxBrowserActivity activity;
    private MxWebClientViewV8 page;
    private WebView webView;

    /**
     * Runs the tasks queued on the main looper, so work posted by a callback or a click has
     * happened before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view with the given id in the latest dialog, then runs the queued work so the
     * button's handler has acted; with no dialog or no such view, a NullPointerException ends the
     * test.
     */
    private static void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    /**
     * The view intent opens the news page at start; idling before getActiveClient lets the first
     * client be created, and the cast requires it to be the V8 web page client.
     */
    @Before
    public void setUp() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        activity = Robolectric.buildActivity(MxBrowserActivity.class, view).setup().get();
        idle();
        page = (MxWebClientViewV8) activity.getViewManager().getActiveClient();
        webView = page.getWebView();
    }

    /**
     * Reads back the WebViewClient the page installed on its WebView, so a test can fire engine
     * callbacks on it.
     */
    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void okOnTheResubmitQuestionSendsTheFormAgain() {
        // Only messages that are actually sent reach handleMessage, so the list records which of
        // the two the dialog chose.
        final List<Integer> sent = new ArrayList<Integer>();
        Handler target = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        };
        // WebViewClient hands the "don't resend" message first, then the "resend" one.
        client().onFormResubmission(webView, target.obtainMessage(1), target.obtainMessage(2));
        // The positive answer leaves exactly [2]: the resend message went out and the other never
        // did.
        click(R.id.mx_alert_positive);
        assertEquals("[2]", sent.toString());
    }

    @Test
    public void aCertificateErrorGoesOnOnlyWhenTheUserSaysSo() {
        final List<String> answers = new ArrayList<String>();
        // The overrides record the user's answer in place of the platform handler; every
        // onReceivedSslError call shows its own dialog.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // An untrusted-certificate error with no certificate attached; the same error object is
        // reported twice.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://bank.example/");
        client().onReceivedSslError(webView, handler, error);
        // The first dialog is refused and the second accepted, so the order [cancel, proceed]
        // shows that each button maps to its matching handler call.
        click(R.id.mx_alert_negative);
        client().onReceivedSslError(webView, handler, error);
        click(R.id.mx_alert_positive);
        assertEquals("[cancel, proceed]", answers.toString());
    }

    @Test
    public void aPageOpensAWindowInANewTabAndClosesIt() {
        // The tab count before the popup, compared after the window opens and again after it
        // closes.
        int tabs = activity.getViewManager().getGroupCount();
        // onCreateWindow answers through a WebViewTransport carried in the message's obj, which
        // the client fills with the new window's WebView.
        Message opened = new Handler(Looper.getMainLooper()).obtainMessage();
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        opened.obj = transport;
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, opened);
        idle();
        // Read only after the looper has run, once the client has placed the child WebView in the
        // transport.
        WebView child = transport.getWebView();
        assertEquals(tabs + 1, activity.getViewManager().getGroupCount());
        assertEquals(child, ((MxWebClientView) activity.getViewManager().getActiveClient()).getWebView());

        // The close goes through the child's own chrome client, and it removes the tab that the
        // open added.
        shadowOf(child).getWebChromeClient().onCloseWindow(child);
        idle();
        assertEquals(tabs, activity.getViewManager().getGroupCount());
    }

    @Test
    public void listedSitesGetTheirOwnUserAgent() throws Exception {
        // The site list comes with the server config, fetched after the start.
        for (int i = 0; i < 100 && !UserAgentManager.getInstance().resolveUa("http://m.youtube.com/", "").contains("iPhone"); i++) {
            // Polls at most 100 times at 50 ms, about five seconds, and runs the looper each time
            // so the fetched config is applied.
            Thread.sleep(50);
            idle();
        }
        // Overriding the load of a page on the listed site sets the WebView's user agent string to
        // the site's own one.
        client().shouldOverrideUrlLoading(webView, "http://m.youtube.com/watch");
        assertTrue(webView.getSettings().getUserAgentString().contains("iPhone"));
    }

    @Test
    public void anImageInThePageAddressIsSavedOrTheUserIsToldItCannotBe() throws Exception {
        // Starting a download of the inline image shows the dialog that asks for the file name.
        page.downloadStart(IMAGE, null, null, "image/png", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.download_filename)).setText("dot.png");
        click(R.id.mx_alert_positive);
        // Looks the saved file up in the downloads provider by its full path; one row means the
        // save was recorded.
        Cursor rows = activity.getContentResolver().query(DownloadContract.CONTENT_URI, null, "_data = ?",
                new String[] {AppConfig.downloadDir + "dot.png"}, null);
        assertEquals(1, rows.getCount());
        rows.close();

        // A plain file named taken makes taken/dot.png impossible to create, because its parent is
        // a file and not a directory, so this save ends in the cannot-be-saved message.
        new File(AppConfig.downloadDir, "taken").createNewFile();
        page.downloadStart(IMAGE, null, null, "image/png", 0);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.download_filename)).setText("taken/dot.png");
        click(R.id.mx_alert_positive);
        assertEquals(activity.getString(R.string.image_cannot_be_saved),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info_text)).getText().toString());
    }

    @Test
    public void theNextPageScriptHandsOnTheNextPagesAddress() {
        // Reporting a next page for the current address through the nextpage script object must
        // reach the page's nextPageUrl.
        JsObjNextPage nextPage = (JsObjNextPage) JsInterface.getInstance().getJsObject("nextpage");
        nextPage.notifyFoundNextPage("http://news.example/today", "http://news.example/tomorrow");
        assertEquals("http://news.example/tomorrow", page.nextPageUrl);
    }

    @Test
    public void theFeedbackFormIsFilledInWithThisDevice() {
        // Injecting for a feedback form address makes the WebView load a javascript: URL that
        // fills the deviceid field with this device's id.
        JsControl.getInstance().injectJsWithUrl(webView, AppConfig.feedbackUrl + "form");
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("getElementById('deviceid');a.value = '" + AppConfig.deviceId + "'"));
    }

    @Test
    public void inNightModeATitledPageGetsTheNightScript() {
        // Night mode is turned on through the menu's command path; a title received afterwards
        // makes the page load the night-mode script.
        activity.handleCommand(R.id.menu_night_mode, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Today");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("mx_night_mode"));
    }

    @Test
    public void aTapOnThePageAddressCopiesIt() {
        // Opens the page info dialog; clicking its address view copies the current URL to the
        // clipboard.
        page.showPageInfo(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.page_info_address).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://news.example/today", clipboard.getText().toString());
    }
}
