/*
 * Starts MxBrowserActivity with no intent and checks, on both sides, the home page's quick dial
 * grid and the mxquickdial table behind it. setUp waits until the grid holds six items and seven
 * child views; the seventh child sits after the last item and is the add cell that openAddScreen
 * clicks. Each change is checked in the grid's items list through gridTitles and in the table's
 * undeleted rows in position order through storedUrls. Icons, the server config and table writes
 * finish on the app's own threads, so checks wait with TestSupport.waitFor instead of a single
 * looper run.
 */
package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The home page of a plain start: the quick dial grid with the server's default set, its tiles,
 * drag, delete, the server's message box, and the quick dial screen's three ways of adding.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    private MxBrowserActivity activity;
    /**
     * The active client after start; grid is its quick dial view, whose items list the tests read
     * directly.
     */
    private MxBrowserHomeView home;
    private MxHomeView grid;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Titles of the grid's in-memory items in list order; tests compare the whole list, so a
     * reorder or a removal shows up.
     */
    private ArrayList<String> gridTitles() {
        ArrayList<String> titles = new ArrayList<String>();
        for (QuickDialItemData item : grid.items) {
            titles.add(item.title);
        }
        return titles;
    }

    /** The urls of the shown quick dials in the order of their stored positions. */
    private static ArrayList<String> storedUrls() {
        ArrayList<String> urls = new ArrayList<String>();
        // Reads the table directly rather than the grid, so a check passes only once a change has
        // been written; rows marked deleted are left out.
        Cursor cursor = BrowserDatabaseHelper.getInstance().getCurrentDatabase().query("mxquickdial",
                new String[] { "url" }, "deleted = 0", null, null, null, "position ASC");
        while (cursor.moveToNext()) {
            urls.add(cursor.getString(0));
        }
        cursor.close();
        return urls;
    }

    /**
     * Clicking the cell just past the last item asks for the add screen; Robolectric only records
     * the started intent, so the add activity is then built from that intent by hand.
     */
    private QuickDialAddActivity openAddScreen() {
        grid.performItemClick(TestSupport.cell(grid, grid.items.size()), grid.items.size(), 0);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mx.quickdial.ADD_QUICKDIAL", add.getAction());
        return Robolectric.buildActivity(QuickDialAddActivity.class, add).setup().get();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        // No intent, so the start shows the home page rather than a web page.
        activity = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        idle();
        home = (MxBrowserHomeView) activity.getViewManager().getActiveClient();
        grid = home.homeView;
        // Six items and seven children mean the server's default set has arrived and been laid
        // out, add cell included.
        TestSupport.waitFor(() -> grid.items.size() == 6 && grid.getChildCount() == 7);
    }

    @Test
    public void aPlainStartShowsTheServersQuickDialsWithIconsAndCarousel() throws Exception {
        assertEquals("mx://home", home.getUrl());
        assertEquals(Arrays.asList("Wikipedia", "OpenStreetMap", "Project Gutenberg", "Internet Archive",
                "Wiktionary", "Web apps"), gridTitles());
        // Icons and the fourth tile's carousel load separately, so the wait covers every item's
        // icon and then the carousel.
        TestSupport.waitFor(() -> {
            for (QuickDialItemData item : grid.items) {
                if (item.iconBytes == null) {
                    return false;
                }
            }
            return grid.items.get(3).hasCarousel();
        });
        assertEquals("Wayback Machine", grid.items.get(3).carousel.get(0).title);
        // The carousel entry's icon loads after the carousel itself and gets its own wait.
        TestSupport.waitFor(() -> grid.items.get(3).carousel.get(0).iconBytes != null);
        // The stored order matches the grid's order, which shows that positions were written for
        // the whole default set.
        assertEquals(Arrays.asList("https://www.wikipedia.org/", "https://www.openstreetmap.org/",
                "https://www.gutenberg.org/", "https://archive.org/", "https://www.wiktionary.org/", "mx://apps"),
                storedUrls());
    }

    @Test
    public void aTileOpensItsPageAndAFullScreenTileItsOwnScreen() throws Exception {
        // An ordinary tile is handed to the activity as an OPEN_CURRENT intent that carries its
        // URL.
        grid.performItemClick(TestSupport.cell(grid, 0), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.wikipedia.org/", open.getDataString());
        assertEquals("com.mx.garralia.OPEN_CURRENT", open.getAction());

        // Marking a stored tile with screen fullh and refreshing the grid makes that tile start
        // its own full-screen activity.
        ContentValues values = new ContentValues();
        values.put("screen", "fullh");
        BrowserDatabaseHelper.getInstance().getCurrentDatabase().update("mxquickdial", values, "url = ?",
                new String[] { "https://www.openstreetmap.org/" });
        grid.refreshLayout();
        TestSupport.waitFor(() -> "fullh".equals(grid.items.get(1).screen));
        grid.performItemClick(TestSupport.cell(grid, 1), 1, 0);
        Intent fullscreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MxFullscreenWebviewActivity.class.getName(), fullscreen.getComponent().getClassName());
        MxFullscreenWebviewActivity page = Robolectric.buildActivity(MxFullscreenWebviewActivity.class, fullscreen)
                .setup().get();
        // That screen is locked to landscape and loads the tile's URL; a link followed inside it
        // loads in the same WebView.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        ShadowWebView web = shadowOf(page.webView);
        assertEquals("https://www.openstreetmap.org/", web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://www.openstreetmap.org/about");
        assertEquals("https://www.openstreetmap.org/about", web.getLastLoadedUrl());
    }

    @Test
    public void aDragReordersTheStoredPositionsAndTheDeleteMarkRemovesATile() throws Exception {
        // Waits for the carousel and its icon before dragging, so the grid's loading has finished.
        TestSupport.waitFor(() -> grid.items.get(3).hasCarousel() && grid.items.get(3).carousel.get(0).iconBytes != null);
        // A long press on the first cell enters edit mode; the move and the lift over the third
        // cell drop it there.
        grid.getOnItemLongClickListener().onItemLongClick(grid, TestSupport.cell(grid, 0), 0, 0);
        assertTrue(grid.isEditMode());
        TestSupport.touch(grid, MotionEvent.ACTION_MOVE, TestSupport.cell(grid, 2));
        TestSupport.touch(grid, MotionEvent.ACTION_UP, TestSupport.cell(grid, 2));
        // Dropping cell 0 on cell 2 shifts the two tiles in between forward by one: the dragged
        // tile ends at position 2 in the table, and the titles show the same order.
        TestSupport.waitFor(() -> storedUrls().indexOf("https://www.wikipedia.org/") == 2);
        assertEquals(Arrays.asList("OpenStreetMap", "Project Gutenberg", "Wikipedia", "Internet Archive",
                "Wiktionary", "Web apps"), gridTitles());

        // Running the looper lets the cells redraw in edit mode, where each cell's iconView shows
        // the delete mark.
        idle();
        HomeCellView gutenberg = (HomeCellView) TestSupport.cell(grid, 1);
        assertEquals(View.VISIBLE, gutenberg.iconView.getVisibility());
        // The click drops the item from the grid's list at once; the table row's removal is
        // awaited separately.
        gutenberg.iconView.performClick();
        assertEquals(Arrays.asList("OpenStreetMap", "Wikipedia", "Internet Archive", "Wiktionary", "Web apps"),
                gridTitles());
        TestSupport.waitFor(() -> !storedUrls().contains("https://www.gutenberg.org/"));
        // After the refresh the grid has six children, five items plus the add cell.
        grid.refreshLayout();
        idle();
        TestSupport.waitFor(() -> grid.getChildCount() == 6);
        assertFalse(gridTitles().contains("Project Gutenberg"));

        // An ordinary click on a tile leaves edit mode.
        grid.performItemClick(TestSupport.cell(grid, 0), 0, 0);
        assertFalse(grid.isEditMode());
    }

    @Test
    public void theServersMessageBoxOpensItsPageAndIsNotShownAgain() throws Exception {
        // The message box needs the server config; after it has loaded, six seconds of looper time
        // give the box time to appear.
        TestSupport.waitFor(() -> BrowserPreferences.getInstance().getBoolean("pref_server_config_has_loaded", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, home.messageBox.getVisibility());
        View message = home.messageBox.getChildAt(0);
        // Clicking the message opens its page, hides the box and stores the message version, 1, so
        // the same message is not shown again.
        message.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://news.example/today", open.getDataString());
        assertEquals(View.GONE, home.messageBox.getVisibility());
        assertEquals("1", BrowserPreferences.getInstance().getString("key_last_fmsg_version", ""));
    }

    @Test
    public void aQuickDialAddedByHandOrEditedShowsInTheTableAndTheGrid() throws Exception {
        // The add screen's third page, index 2, is manual entry.
        QuickDialAddActivity add = openAddScreen();
        add.pager.setCurrentItem(2);
        idle();
        ((EditText) add.findViewById(R.id.quick_dial_manual_title)).setText("Weather");
        ((EditText) add.findViewById(R.id.quick_dial_manual_url)).setText("weather.example/today");
        add.findViewById(R.id.quick_dial_manual_save).performClick();
        TestSupport.waitFor(() -> storedUrls().contains("http://weather.example/today"));
        TestSupport.waitFor(() -> gridTitles().contains("Weather"));
        // A successful save finishes the add screen.
        assertTrue(add.isFinishing());

        // The added tile is the seventh item, index 6; its resId becomes the id extra that tells
        // the editor which row to change.
        int id = grid.items.get(6).resId;
        Intent edit = new Intent("com.mx.quickdial.EDIT_QUICKDIAL").putExtra("title", "Weather")
                .putExtra("url", "http://weather.example/today").putExtra("id", id);
        QuickDialAddActivity editor = Robolectric.buildActivity(QuickDialAddActivity.class, edit).setup().get();
        idle();
        EditText title = (EditText) editor.findViewById(R.id.quick_dial_manual_title);
        assertEquals("Weather", title.getText().toString());
        title.setText("Forecast");
        editor.findViewById(R.id.quick_dial_manual_save).performClick();
        TestSupport.waitFor(() -> gridTitles().contains("Forecast") && !gridTitles().contains("Weather"));
        // Editing changes the row in place, so seven shown rows remain: six defaults plus the one
        // added.
        assertEquals(7, storedUrls().size());
    }

    @Test
    public void aRecommendedSiteTogglesInAndOutOfTheTableAndTheGrid() throws Exception {
        QuickDialAddActivity add = openAddScreen();
        ListView list = (ListView) add.findViewById(R.id.quick_dial_recommend_list);
        // Seven recommendations; position 5 becomes a child index by subtracting the first visible
        // position.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        // Wikivoyage, on the second page of the recommendations, is not a quick dial yet.
        for (int round = 0; round < 2; round++) {
            // In round 0 the item click and the menu button add the site; round 1 repeats them and
            // removes it, so the table and the grid return to their start.
            list.performItemClick(list.getChildAt(5 - list.getFirstVisiblePosition()), 5, 0);
            add.findViewById(R.id.quick_dial_recommend_menu_button).performClick();
            boolean added = round == 0;
            TestSupport.waitFor(() -> storedUrls().contains("https://www.wikivoyage.org/") == added);
            TestSupport.waitFor(() -> gridTitles().contains("Wikivoyage") == added);
        }
    }

    @Test
    public void aMostVisitedPageTogglesInAndOutOfTheTableAndTheGrid() throws Exception {
        // A history row with seven visits is the only entry the most visited list shows.
        SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
        ContentValues visit = new ContentValues();
        visit.put("title", "Local news");
        visit.put("url", "http://news.example/local");
        visit.put("visits", 7);
        db.insert("history", null, visit);

        QuickDialAddActivity add = openAddScreen();
        add.pager.setCurrentItem(1);
        ListView list = (ListView) add.findViewById(R.id.quick_dial_most_visited_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Each item click toggles the page, first into the quick dials and later out of them.
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> storedUrls().contains("http://news.example/local"));
        TestSupport.waitFor(() -> gridTitles().contains("Local news"));

        // The second click waits until the list's cursor marks the row as added, add_to_qa 1, so
        // that click counts as a removal.
        TestSupport.waitFor(() -> {
            Cursor row = (Cursor) list.getAdapter().getItem(0);
            return row.getInt(row.getColumnIndex("add_to_qa")) == 1;
        });
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> !storedUrls().contains("http://news.example/local"));
        TestSupport.waitFor(() -> !gridTitles().contains("Local news"));
        assertNotNull(activity);
    }

    @Test
    public void theWebAppsTileAndTheMenuAddAPageToQuickDialAndAShopsTileCarriesTheExchangeAd() throws Exception {
        grid.performItemClick(TestSupport.cell(grid, 5), 5, 0);
        idle();
        com.mx.garralia.clientviews.DesktopAPPClientView apps =
                (com.mx.garralia.clientviews.DesktopAPPClientView) activity.getViewManager().getActiveClient();
        // The app centre client's first child is a WebView on the app centre page; the script
        // object's JSON call below names an app and its URL, and that call adds a quick dial.
        assertTrue(shadowOf((android.webkit.WebView) apps.getChildAt(0)).getLastLoadedUrl()
                .endsWith("/webapp/appcenter.html"));
        ((com.mx.cyvonor.JsObjAppcenter) com.mx.cyvonor.JsInterface.getInstance().getJsObject("MXJSObject"))
                .jsCall("{\"appname\": \"Wikivoyage\", \"url\": \"https://www.wikivoyage.org/\"}");
        TestSupport.waitFor(() -> gridTitles().contains("Wikivoyage"));

        // A shop's page (a domain of the exchange ads) added from the menu: its tile carries the ad frame.
        activity.openUrl("http://m.taobao.com/", false);
        // The page must be open before the menu command, which adds the page now shown.
        idle();
        activity.handleCommand(R.id.menu_add_quickdial, null);
        TestSupport.waitFor(() -> storedUrls().contains("http://m.taobao.com/"));
        // Going home gives a fresh grid, so it is fetched again; eight items mean both additions
        // joined the six defaults, with the add cell as the ninth child.
        activity.handleCommand(R.id.menu_home, null);
        idle();
        MxHomeView home = TestSupport.homeGrid(activity);
        TestSupport.waitFor(() -> home.items.size() == 8 && home.getChildCount() == 9);
        // The shop tile is found by its URL, because its position depends on where additions are
        // placed.
        int shop = 0;
        while (!"http://m.taobao.com/".equals(home.items.get(shop).url)) {
            shop++;
        }
        assertTrue(TestSupport.cell(home, shop).findViewById(R.id.exchange_adview_frame) != null);
        // The tile before it has no ad frame, so the frame comes from the shop's URL and not from
        // every tile.
        assertTrue(TestSupport.cell(home, shop - 1).findViewById(R.id.exchange_adview_frame) == null);
    }
}
