/*
 * Starts a full MxBrowserActivity on a VIEW intent and checks the dialogs and prompts it raises.
 * These come from menu commands (brightness, user agent, prereading, screen mode), from WebView
 * callbacks (HTTP sign-in, geolocation), from broadcasts sent through ActionBroadcastManager
 * (message-bar download, notification, update text, files sent to a guest) and from the
 * rate-the-app flow. It also checks the script object the page sees. Most tests take the latest
 * dialog from ShadowDialog, press one of its standard buttons and check the effect in preferences,
 * the window, the WebView settings or the started intents.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.garralia.cloud.CloudPreferences;
import com.mx.garralia.download.DownloadContract;

import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.TestSupport;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.HttpClient3;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserDialogsTest {

    private MxBrowserActivity activity;
    private WebView webView;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out the latest dialog, so that its list has rows, and picks one. */
    private static void pickRow(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The view is measured exactly 480 wide and at most 800 tall. Without a measure and layout
        // the ListView has no child views, and getChildAt would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        ListView list = (ListView) dialog.findViewById(R.id.mx_alert_list);
        // The row index serves as both position and id, and the click goes through the list's
        // item-click listener.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        // Each test gets a fresh activity whose active tab loads this address. Its WebView is kept
        // for the callback and settings tests.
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
        // Row 1 of the user-agent list must match index 1 of ua_type_values, and the WebView
        // settings must then carry that string.
        pickRow(1);

        String iphone = activity.getResources().getStringArray(R.array.ua_type_values)[1];
        assertEquals(iphone, webView.getSettings().getUserAgentString());
    }

    @Test
    public void httpSignInHandsTheTypedNameAndPasswordOn() {
        final String[] given = new String[2];
        // A hand-made handler that reports no stored credentials, so the dialog has to ask. It
        // records what proceed receives.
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
        // Calls the tab's WebViewClient the way the WebView would for a sign-in request. The
        // dialog it shows has a name field and a password field.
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
        // The page reaches this object under the name mmbrowser. Script can only call methods
        // marked @JavascriptInterface, so the annotation is checked too.
        Object browser = shadowOf(webView).getJavascriptInterface("mmbrowser");
        assertNotNull(browser);
        Method method = browser.getClass().getMethod("getEncodedDeviceCloudId");
        assertNotNull(method.getAnnotation(JavascriptInterface.class));

        String encoded = (String) method.invoke(browser);
        // The returned value is the device cloud id in URL-safe Base64, and decoding it as UTF-8
        // must give back AppConfig's id.
        assertEquals(AppConfig.getDeviceCloudId(), new String(Base64.decode(encoded, Base64.URL_SAFE), "UTF-8"));
    }

    private static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.mx_alert_message)).getText().toString();
    }

    /**
     * Sends through the app's broadcast manager and then drains the looper, so the activity has
     * shown its dialog before the test reads it.
     */
    private static void broadcast(Intent intent) {
        ActionBroadcastManager.getInstance().sendGlobalBroadcast(intent);
        idle();
    }

    @Test
    public void theGeolocationPromptGivesTheSiteTheAnswer() {
        final Object[] answer = new Object[2];
        // Records the origin and the allow flag that the prompt passes back.
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = origin;
                answer[1] = allow;
            }
        };
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://maps.example", callback);
        // The negative button denies: the callback must get the same origin with allow set to
        // false.
        ShadowDialog.getLatestDialog().findViewById(R.id.mx_alert_negative).performClick();
        assertEquals("http://maps.example", answer[0]);
        assertEquals(false, answer[1]);
    }

    @Test
    public void prereadGoesOnOnlyOnceConfirmed() {
        activity.handleCommand(R.id.menu_preread, null);
        // The command alone changes nothing. The mode turns on only after the confirm button is
        // pressed and the looper has run.
        assertEquals(false, BrowserPreferences.getInstance().prereadMode);
        ShadowDialog.getLatestDialog().findViewById(R.id.mx_alert_positive).performClick();
        idle();
        assertEquals(true, BrowserPreferences.getInstance().prereadMode);
    }

    @Test
    public void theScreenModeChoiceTurnsTheScreen() {
        activity.handleCommand(R.id.menu_screen_mode, null);
        // Row 2 of the screen-mode list must request landscape orientation.
        pickRow(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void aMessageBarDownloadAsksAndThenDownloads() {
        // A message-bar broadcast whose pending action is a download. Confirming must show the
        // download-started toast and add one row for this URI to the download provider.
        Intent message = new Intent("com.mx.garralia.MX_MESSAGE_BAR");
        message.putExtra("pending_action", "com.mx.garralia.DOWNLOAD");
        message.putExtra("url", "http://config.example/res/addons.xml");
        message.putExtra("message", "Reader 2.0 is ready to install");
        broadcast(message);
        ShadowDialog.getLatestDialog().findViewById(R.id.mx_alert_positive).performClick();

        assertEquals(activity.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        // The download provider is queried by its uri column for exactly the address that was
        // requested.
        Cursor rows = activity.getContentResolver().query(DownloadContract.CONTENT_URI, null, "uri = ?",
                new String[] {"http://config.example/res/addons.xml"}, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void aNotificationShowsAsAReminder() {
        Intent notification = new Intent("com.mx.garralia.SHOW_NOTIFYCATION");
        notification.putExtra("message", "Your files have arrived");
        broadcast(notification);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is titled with the reminder string and shows the broadcast's message as its
        // body.
        assertEquals(activity.getString(R.string.reminder),
                ((TextView) dialog.findViewById(R.id.mx_alert_title)).getText().toString());
        assertEquals("Your files have arrived", messageOf(dialog));
    }

    @Test
    public void anUpdatesTextShowsInATextDialog() {
        Intent update = new Intent("com.mx.action.VERSION_UPDATE");
        update.putExtra("message", "Faster tabs");
        broadcast(update);
        // The update text sits in the first child of the dialog's custom area, not in the message
        // view.
        TextView text = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.mx_alert_custom)).getChildAt(0);
        assertEquals("Faster tabs", text.getText().toString());
    }

    @Test
    public void aGuestSignsInForFilesSentToThemOrGoesOnAsAGuest() {
        // First send: nothing is stored for this user yet, so the dialog offers sign-in. The
        // positive button must start an activity with the same action and a JSON string in the
        // usnd extra that holds the username.
        Intent sent = new Intent("com.mx.garralia.cloud.usnd");
        sent.putExtra("username", "ann@mail.example");
        broadcast(sent);
        ShadowDialog.getLatestDialog().findViewById(R.id.mx_alert_positive).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mx.garralia.cloud.usnd", signIn.getAction());
        assertTrue(signIn.getStringExtra("usnd").contains("\"username\":\"ann@mail.example\""));

        // Before the second send, a waiting entry is stored under usnd followed by the username.
        // The negative button, which goes on as a guest, must leave an empty string there.
        CloudPreferences.getPreferences(activity, com.mx.account.AccountManager.getUserId(), true).edit()
                .putString("usndann@mail.example", "waiting").commit();
        broadcast(sent);
        ShadowDialog.getLatestDialog().findViewById(R.id.mx_alert_negative).performClick();
        assertEquals("", CloudPreferences.getPreferences(activity, com.mx.account.AccountManager.getUserId(), true)
                .getString("usndann@mail.example", null));
    }

    @Test
    public void theRateTheAppPromptOpensWhenTheServerAsksAndTheVoteIsReported() throws Exception {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // browser_active_total_days is set to 10. The loop then waits up to about five seconds for
        // vote_flag to become non-zero, which the test takes as the server asking for the prompt.
        BrowserPreferences.getInstance().putInt("browser_active_total_days", 10);
        for (int i = 0; i < 100 && PreferenceManager.getDefaultSharedPreferences(activity).getInt("vote_flag", 0) == 0; i++) {
            Thread.sleep(50);
            idle();
        }

        // Once runScheduledTask has run, each poll moves the main looper 10 seconds ahead so
        // delayed posts fire, until VoteDialogActivity has been started.
        activity.runScheduledTask();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            started = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        assertEquals(VoteDialogActivity.class.getName(), started.getComponent().getClassName());

        VoteDialogActivity vote = Robolectric.buildActivity(VoteDialogActivity.class, started).setup().get();
        // The yes button must open the store package registered above, and the vote must be
        // reported: the server status is polled until it reads 1, and browser_is_voted then equals
        // 1.
        vote.findViewById(R.id.vote_dialog_style1_yes).performClick();
        assertEquals("com.android.vending", shadowOf(vote.getApplication()).getNextStartedActivity().getPackage());
        String status = "";
        for (int i = 0; i < 100 && !"1".equals(status); i++) {
            Thread.sleep(50);
            status = new HttpClient3().get(AppConfig.voteStatusUrl, 0);
        }
        assertEquals("1", status);
        assertEquals(1, BrowserPreferences.getInstance().getInt("browser_is_voted", -1));
    }
}
