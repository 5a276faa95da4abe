/*
 * Drives the browser activity's tab and menu commands and checks that the view manager, the bottom
 * tab strip and the active tab stay in agreement. It covers new tab, select, close, reopen, save
 * and restore of two tabs, the main menu, a gesture, and fullscreen mode. Each test starts from
 * one activity opened on a news page, and the strip is the first child of the bottom state bar.
 * Commands post work to the main looper, so each step idles it before asserting. Tests that use
 * the menu first let two seconds of looper time pass.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.mx.garralia.baseui.TabPanel;
import com.mx.garralia.navigation.TestSupport;
import com.mx.garralia.preferences.BrowserPreferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsAndMenuTest {

    private MxBrowserActivity activity;
    /**
     * The bottom state bar's first child, cast to TabPanel; its tab indices follow the view
     * manager's group indices.
     */
    private TabPanel strip;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        activity = Robolectric.buildActivity(MxBrowserActivity.class, view).setup().get();
        idle();
        strip = (TabPanel) ((ViewGroup) activity.findViewById(R.id.browser_bottom_state_bar)).getChildAt(0);
    }

    @Test
    public void newTabSwitchCloseAndReopenKeepTheActiveTabRight() {
        activity.handleCommand(R.id.menu_new_page, null);
        idle();
        assertEquals(2, activity.getViewManager().getGroupCount());
        // The new tab is appended at index 1 and becomes active in both the manager and the strip.
        assertEquals(1, activity.getViewManager().getActiveGroupIndex());
        assertEquals(1, strip.getCurrentTab());

        strip.selectTab(0);
        idle();
        assertEquals(0, activity.getViewManager().getActiveGroupIndex());
        assertEquals("http://news.example/today", activity.getActiveTab().getUrl());

        activity.handleCommand(R.id.menu_close_tab, null);
        idle();
        assertEquals(1, activity.getViewManager().getGroupCount());
        assertEquals(1, strip.getTabCount());
        assertEquals("mx://home", activity.getActiveTab().getUrl());

        // Reopening brings the closed page back as an active tab, so the strip has two tabs again.
        activity.handleCommand(R.id.menu_reopen_tab, null);
        idle();
        assertEquals(2, strip.getTabCount());
        assertEquals("http://news.example/today", activity.getActiveTab().getUrl());
    }

    @Test
    public void tabsOpenedInOneMillisecondAreSavedAndRestoredEachWithItsPage() {
        // The test clock stands still, so both tabs' groups are made in the same millisecond.
        activity.openUrl("http://b.example/", true);
        idle();
        Bundle state = new Bundle();
        activity.getViewManager().saveState(state);
        // Built from the bundle alone, with no intent, so both groups and their order come only
        // from the saved state.
        MxBrowserActivity restored = Robolectric.buildActivity(MxBrowserActivity.class).setup(state).get();
        idle();
        assertEquals(2, restored.getViewManager().getGroupCount());
        assertEquals("http://news.example/today", ((MxBrowserClientView) restored.getViewManager().getGroup(0).getCurrentPage()).getUrl());
        assertEquals("http://b.example/", ((MxBrowserClientView) restored.getViewManager().getGroup(1).getCurrentPage()).getUrl());
    }

    @Test
    public void aMainMenuItemReachesTheCommandHandler() {
        // Two seconds of looper time pass before mMenu is read; it is expected to be non-null only
        // after that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(activity.mMenu);
        activity.handleCommand(R.id.menu_main, null);
        idle();
        assertTrue(activity.mMenu.isShowing());

        // Routes the item id through the same path as a selection in the menu, adding a second
        // group.
        activity.onMenuItemSelected(R.id.menu_new_page);
        idle();
        assertEquals(2, activity.getViewManager().getGroupCount());
    }

    @Test
    public void aGestureRunsItsCommand() {
        activity.handleCommand(R.id.menu_new_page, null);
        idle();
        // reload reads the gesture bindings before the listener is used; after the sequence "D-R"
        // only one tab is left, so that sequence closes the active tab.
        GestureManager.reload(activity);
        new BrowserGestureListener(activity).onGestureSequence("D-R");
        idle();
        assertEquals(1, activity.getViewManager().getGroupCount());
        assertEquals(1, strip.getTabCount());
    }

    @Test
    public void fullscreenHidesTheBarsAndTheMenuBringsThemBack() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Setting the preference alone enters fullscreen; the extra second lets the hiding of the
        // bars finish before it is checked.
        BrowserPreferences.getInstance().putBoolean("fullscreen_mode", true);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.getMainFrame().areBarsVisible());

        activity.handleCommand(R.id.menu_main, null);
        // The main menu command brings the bars back within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getMainFrame().areBarsVisible());

        // After exitFullscreen(true), the fullscreenMode field of the preferences reads false.
        activity.getMainFrame().exitFullscreen(true);
        idle();
        assertFalse(BrowserPreferences.getInstance().fullscreenMode);
    }
}
