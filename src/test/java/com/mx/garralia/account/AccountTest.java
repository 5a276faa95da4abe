/*
 * Runs the account screens against the local server started once per class. It clicks real views
 * and waits with TestSupport.waitFor, because the results of sign-in, registration and sign-out
 * arrive after the click returns. Small helpers type into edit fields, submit the login form,
 * capture the next toast's text, and search a view tree by type and text. Tests chain activities
 * by building each one from the intent the previous one started, then feeding results back with
 * receiveResult. The order of start, result and wait therefore matters.
 */
package com.mx.garralia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.account.AccountConfig;
import com.mx.account.AccountManager;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.navigation.TestSupport;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screen from the menu's account header: register by e-mail (and its terms page), sign
 * in, a wrong password, sign out with the user's data; registering by phone with an SMS code; the
 * daily auto-login of the remembered account at start. The sign-in
 * service is the replacement server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Base URL from startServer; sms builds its inbox query on it and TestSupport.signIn is given
     * it.
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @Before
    public void bindPushService() {
        // Runs before every test rather than once per class.
        TestSupport.bindPushService();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills both fields and clicks login; the outcome arrives later, so callers wait on a toast or
     * on the login state.
     */
    private static void signIn(AccountActivity screen, String account, String pwd) {
        type(screen, R.id.login_edit_account, account);
        type(screen, R.id.login_edit_pwd, pwd);
        screen.findViewById(R.id.btn_login).performClick();
    }

    private static String toastAfter(Runnable action) throws InterruptedException {
        // Reset first so a toast from an earlier step cannot end the wait; the first toast raised
        // after the action is the one whose text is returned.
        ShadowToast.reset();
        action.run();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerByMailSignInAndSignOutWithTheUsersData() throws Exception {
        MxBrowserActivity browser = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        browser.handleCommand(32812, null); // the main menu's account header
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();

        screen.findViewById(R.id.btn_register_mail).performClick();
        // Registration is started for a result; this same intent is later passed to receiveResult
        // so the account screen's handler matches it.
        Intent register = shadowOf(screen).getNextStartedActivityForResult().intent;
        MailRegisterActivity mail = Robolectric.buildActivity(MailRegisterActivity.class, register).setup().get();
        mail.findViewById(R.id.convention_tv).performClick(); // the terms page, in the browser
        Intent terms = shadowOf(mail).getNextStartedActivity();
        assertEquals(MxBrowserActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("/convention.html", terms.getData().getPath());
        type(mail, R.id.edit_account, "reader@mail.example");
        // A three-letter password makes the submit click on the agree text show the password toast
        // instead of registering.
        type(mail, R.id.edit_pwd, "abc");
        ((CheckBox) mail.findViewById(R.id.agree_convention)).setChecked(true);
        assertEquals(mail.getString(R.string.password_toast),
                toastAfter(() -> mail.findViewById(R.id.agree_convention_tv).performClick()));
        type(mail, R.id.edit_pwd, "secret12");
        mail.findViewById(R.id.agree_convention_tv).performClick();
        // With an eight-character password registration goes through, and the screen sets
        // RESULT_OK once the server answers.
        TestSupport.waitFor(() -> shadowOf(mail).getResultCode() == Activity.RESULT_OK);

        // Back on the account screen the new account is signed in.
        shadowOf(screen).receiveResult(register, Activity.RESULT_OK, shadowOf(mail).getResultIntent());
        // After receiving the mail screen's result, the account screen signs the new account in by
        // itself.
        TestSupport.waitFor(() -> AccountManager.getInstance().isLoggedIn());
        String userId = AccountManager.getUserId();
        // The per-user database is named from the prefix and the user id, so an id u gives
        // mxbrowser_u.db, and the helper's current database must switch to that file.
        assertEquals("mxbrowser_" + userId + ".db", AccountConfig.getInstance().getDatabaseName());
        TestSupport.waitFor(() -> screen.findViewById(R.id.account_name) != null);
        assertEquals("reader@mail.example", ((TextView) screen.findViewById(R.id.account_name)).getText().toString());
        assertTrue(BrowserDatabaseHelper.getInstance().getCurrentDatabase().getPath().endsWith("/mxbrowser_" + userId + ".db"));

        // Sign out, deleting the user's data on this device.
        screen.findViewById(R.id.btn_logout).performClick();
        // The dialog's checkbox and OK button are found by their label strings within the latest
        // dialog's decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, CheckBox.class, screen.getString(R.string.logout_clear_data)).setChecked(true);
        find(dialog, Button.class, screen.getString(R.string.ok)).performClick();
        // Wait until the user is logged out and the login form is back in the layout before
        // signing in again.
        TestSupport.waitFor(() -> !AccountManager.getInstance().isLoggedIn() && screen.findViewById(R.id.btn_login) != null);
        assertEquals("", AccountManager.getUserId());
        // With the clear-data box checked, the user's database file is deleted.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("mxbrowser_" + userId + ".db").exists());

        // The same address with a wrong password gives the pwd_error toast and leaves the user
        // signed out.
        assertEquals(screen.getString(R.string.pwd_error), toastAfter(() -> signIn(screen, "reader@mail.example", "wrong123")));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void aSavedPasswordFillsInAndAThirdPartyButtonSignsIn() throws Exception {
        // The browser activity is built only so the app's start-up runs first; the activity itself
        // is not used.
        Robolectric.buildActivity(MxBrowserActivity.class).setup();
        TestSupport.signIn(server, "saved@mail.example", "secret12");
        // Logging out keeps the saved password, so typing the address and idling fills the
        // password field.
        AccountManager.getInstance().logout();
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
        type(screen, R.id.login_edit_account, "saved@mail.example");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("secret12", ((EditText) screen.findViewById(R.id.login_edit_pwd)).getText().toString());

        // The third-party button signs in as a different account, so the name must differ from the
        // saved one; signOut leaves no session behind for later tests.
        screen.findViewById(R.id.btn_login_sina_facebook).performClick();
        TestSupport.waitFor(() -> AccountManager.getInstance().isLoggedIn());
        assertFalse("saved@mail.example".equals(AccountManager.getInstance().getAccountName()));
        TestSupport.signOut();
    }

    /**
     * On the next start the remembered account is current and its session is renewed once that
     * day (LoginDateRecorder); the menu's header shows its name.
     */
    @Test
    public void theRememberedAccountSignsInAgainOnceADay() throws Exception {
        TestSupport.signIn(server, "daily@mail.example", "secret12");
        // Re-initialising with the default database name and prefix leaves the account remembered
        // but neither signed in nor a guest, as after a fresh start.
        AccountManager.getInstance().init(RuntimeEnvironment.getApplication(), "mxbrowser_default.db", "mxbrowser_");
        assertFalse(AccountManager.isGuest() || AccountManager.getInstance().isLoggedIn());

        MxBrowserActivity browser = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Starting the browser signs the remembered account in by itself; the two-second advance
        // then lets the main menu become ready before it is opened.
        TestSupport.waitFor(() -> AccountManager.getInstance().isLoggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        browser.handleCommand(R.id.menu_main, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The account header is found by the account name anywhere in the window's views.
        assertTrue(find(browser.getWindow().getDecorView(), TextView.class, "daily@mail.example") != null);
    }

    /** The view of the type with the text in the tree, or null. */
    private static <T extends TextView> T find(View view, Class<T> type, String text) {
        // The type check comes first so the cast holds; contentEquals compares the CharSequence
        // text without converting it to a String.
        if (type.isInstance(view) && text.contentEquals(((TextView) view).getText())) {
            return type.cast(view);
        }
        // Searches depth-first with children in order, and the first match wins; the loop
        // condition also stops at non-group views, so a leaf that does not match returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void registerByPhoneWithTheSmsCode() throws Exception {
        PhoneRegisterActivity phone = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
        Button send = (Button) phone.findViewById(R.id.btn_send_code);
        // A number containing a letter is rejected with the number-error toast, and no code is
        // sent.
        type(phone, R.id.edit_account, "13800001234x");
        assertEquals(phone.getString(R.string.reg_mobile_failed_mobile_num_error), toastAfter(send::performClick));

        // Spaces are accepted: the code is then looked up, and the result reports, 13800001234
        // without them.
        type(phone, R.id.edit_account, "138 0000 1234");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending disables the button and shows a countdown that starts at 59.
        assertFalse(send.isEnabled());
        assertEquals(phone.getString(R.string.verify_code_text, 59), send.getText().toString());
        // The code reaches the server's inbox later than the click, so this polls until sms
        // returns it.
        TestSupport.waitFor(() -> sms("13800001234") != null);

        type(phone, R.id.edit_pwd, "secret12");
        ((CheckBox) phone.findViewById(R.id.phone_agree_convention)).setChecked(true);
        // Picks a code certain to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(phone, R.id.edit_verify, "000000".equals(sms("13800001234")) ? "111111" : "000000");
        assertEquals(phone.getString(R.string.reg_mobile_failed_validate_code_unmatch),
                toastAfter(() -> phone.findViewById(R.id.btn_phone_register).performClick()));
        type(phone, R.id.edit_verify, sms("13800001234"));
        phone.findViewById(R.id.btn_phone_register).performClick();
        TestSupport.waitFor(() -> shadowOf(phone).getResultCode() == Activity.RESULT_OK);
        // The result names the account by the number with its spaces removed.
        assertEquals("13800001234", shadowOf(phone).getResultIntent().getStringExtra("account"));
    }

    /** The code the stand-in "sent by SMS" to the number, or null. */
    private static String sms(String mobile) {
        // Reads the inbox endpoint for the number; any failure, including no code yet, returns
        // null so waitFor keeps polling.
        try (InputStream in = new URL(server + "/v1/sms_inbox?mobile=" + mobile).openStream()) {
            // The \A delimiter makes next() return the whole response as a single token, which is
            // then trimmed.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
        } catch (Exception e) {
            return null;
        }
    }
}
