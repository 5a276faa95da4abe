package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.BrowserPreferences;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserDialogsTest {

    private MxBrowserActivity activity;
    private WebView webView;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
    }

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("mx.server", "http://127.0.0.1:" + com.mx.server.ReplacementServer.start(0));
    }

    @Before
    public void setUp() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        activity = Robolectric.buildActivity(MxBrowserActivity.class, view).setup().get();
        idle();
        webView = ((MxWebClientView) activity.getActiveTab()).getWebView();
    }

    @Test
    public void brightnessIsSavedAndResetToTheSavedValue() {
        activity.handleCommand(R.id.menu_brightness, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.progressBar)).setProgress(40);
        dialog.findViewById(R.id.mx_alert_positive).performClick();
        assertEquals(40, BrowserPreferences.getInstance().getBrightness());
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        activity.handleCommand(R.id.menu_brightness, null);
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.progressBar)).setProgress(90);
        assertEquals(0.9f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        dialog.findViewById(R.id.mx_alert_negative).performClick();
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(40, BrowserPreferences.getInstance().getBrightness());
    }

    @Test
    public void theChosenUserAgentReachesThePage() {
        activity.handleCommand(R.id.menu_user_agent, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        layout(dialog);
        ListView list = (ListView) dialog.findViewById(R.id.mx_alert_list);
        list.performItemClick(list.getChildAt(1), 1, 1L);
        idle();

        String iphone = activity.getResources().getStringArray(R.array.ua_type_values)[1];
        assertEquals(iphone, webView.getSettings().getUserAgentString());
    }

    @Test
    public void httpSignInHandsTheTypedNameAndPasswordOn() {
        final String[] given = new String[2];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public boolean useHttpAuthUsernamePassword() {
                return false;
            }

            @Override
            public void proceed(String username, String password) {
                given[0] = username;
                given[1] = password;
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "intra.example", "Staff");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username_edit)).setText("ann");
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("s3cret");
        dialog.findViewById(R.id.mx_alert_positive).performClick();

        assertEquals("ann", given[0]);
        assertEquals("s3cret", given[1]);
    }

    @Test
    public void aPageCallsTheBrowsersScriptObject() throws Exception {
        Object browser = shadowOf(webView).getJavascriptInterface("mmbrowser");
        assertNotNull(browser);
        Method method = browser.getClass().getMethod("getEncodedDeviceCloudId");
        assertNotNull(method.getAnnotation(JavascriptInterface.class));

        String encoded = (String) method.invoke(browser);
        assertEquals(AppConfig.getDeviceCloudId(), new String(Base64.decode(encoded, Base64.URL_SAFE), "UTF-8"));
    }
}
