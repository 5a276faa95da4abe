/*
 * Opens settings from the browser's menu and changes preferences as a user would. Each change is
 * then checked in BrowserPreferences, and for screen orientation also on the browser's requested
 * orientation. Robolectric does not launch started activities, so each preference screen is built
 * from the intent the previous step started. choose() opens a ListPreference's dialog, finds its
 * list with listIn and picks a row. The main looper is idled after every step so that dialogs and
 * posted work are in place before the next one.
 */
package com.mx.garralia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.navigation.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings from the main menu: a preference changed on its screen reaches the code that reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first ListView in the view tree; returns null if there is none,
     * so a caller would then fail with a NullPointerException.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Opens the list preference's checkable list and picks a row, as a tap would. */
    private static void choose(BrowserPreferencesActivity screen, ListPreference preference, int row) {
        // performClick with the screen opens the preference's dialog, and the idle shows it before
        // its list is searched.
        preference.performClick(screen.getPreferenceScreen());
        idle();
        // The view is null and the id equals the row, which is enough to pick a row of the
        // dialog's list.
        listIn(preference.getDialog().getWindow().getDecorView()).performItemClick(null, row, row);
        idle();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void aPreferenceChangedOnItsScreenReachesTheCodeThatReadsIt() {
        MxBrowserActivity browser = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        idle();
        // The menu command only records the started intent; the preferences activity is built from
        // that intent below.
        browser.handleCommand(R.id.menu_settings, null);
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals(BrowserPreferencesActivity.class.getName(), open.getComponent().getClassName());
        BrowserPreferencesActivity main = Robolectric.buildActivity(BrowserPreferencesActivity.class, open).setup().get();
        idle();

        ListPreference agent = (ListPreference) main.findPreference("ua_type");
        // Row 1 of "ua_type" has the summary "iPhone" and overrides the user agent.
        choose(main, agent, 1);
        assertEquals("iPhone", agent.getSummary().toString());
        assertTrue(BrowserPreferences.getInstance().isUserAgentOverridden());

        // The display entry opens a sub-screen, the same activity with the XML resource in the
        // "screen" extra.
        main.findPreference("page_display_settings").performClick(main.getPreferenceScreen());
        Intent display = shadowOf(main).getNextStartedActivity();
        assertEquals(R.xml.preference_screen_page_display, display.getIntExtra("screen", 0));
        BrowserPreferencesActivity page = Robolectric.buildActivity(BrowserPreferencesActivity.class, display).setup().get();
        idle();
        // Row 2 of "screen_orientation" stores "landscape", and the browser requests landscape
        // right away.
        choose(page, (ListPreference) page.findPreference("screen_orientation"), 2);
        assertEquals("landscape", BrowserPreferences.getInstance().screenOrientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());

        ((CheckBoxPreference) page.findPreference("load_images")).performClick(page.getPreferenceScreen());
        // The checkbox click clears "load_images", so autoLoadImage turns false at once.
        assertFalse(BrowserPreferences.getInstance().autoLoadImage);

        // Command 32810 opens the same preferences activity with the preference_others screen.
        browser.handleCommand(32810, null);
        assertEquals(R.xml.preference_others, shadowOf(browser).getNextStartedActivity().getIntExtra("screen", 0));
    }
}
