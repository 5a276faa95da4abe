/*
 * Starts a full MxBrowserActivity and calls JsObjMxBrowser the way a page would. shareToAll must
 * start a chooser that wraps a send intent with the link as its text. addLauncherShortcut must
 * send the launcher's INSTALL_SHORTCUT broadcast with the name, the page to open and a Bitmap
 * icon. The broadcast is found by polling the recorded broadcasts, because it arrives after the
 * call returns.
 */
package com.mx.cyvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.navigation.TestSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a page asks of the browser's script object: share its link with any app, and put itself on
 * the launcher with its icon.
 */
@RunWith(RobolectricTestRunner.class)
public class PageShortcutTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // TestSupport starts the server once for all tests in the class.
        TestSupport.startServer();
    }

    private static Intent shortcut(Application app) {
        // Scans every broadcast sent so far and returns the first INSTALL_SHORTCUT one, or null
        // while none has been sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aPageSharesItsLinkAndBecomesALauncherShortcutWithItsIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        // Startup work posted to the main looper is drained before the page object is created.
        shadowOf(Looper.getMainLooper()).idle();
        JsObjMxBrowser page = new JsObjMxBrowser(activity);

        page.shareToAll("https://www.wikipedia.org/");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.wikipedia.org/", send.getStringExtra(Intent.EXTRA_TEXT));

        // The launcher takes a page whose site is a quick dial: wait for the default set.
        TestSupport.waitFor(() -> com.mx.garralia.navigation.QuickDialDao.containsUrl("https://www.wikipedia.org/"));
        // The icon comes from its own URL, apart from the page address. The test only requires
        // that a Bitmap ends up as EXTRA_SHORTCUT_ICON.
        page.addLauncherShortcut("Wikipedia", "https://www.wikipedia.org/wiki/X",
                "http://mm.browser.example/webapp/quickdail/wikipedia.png");
        // This polls until the broadcast has been sent, since it comes only after
        // addLauncherShortcut returns.
        TestSupport.waitFor(() -> shortcut(app) != null);
        Intent install = shortcut(app);
        assertEquals("Wikipedia", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("https://www.wikipedia.org/wiki/X", open.getDataString());
        assertTrue(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
    }
}
