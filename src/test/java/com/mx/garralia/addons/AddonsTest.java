/*
 * Drives the browser activity under Robolectric against the shared test server to check add-on
 * handling end to end. A fake add-on package is registered with the shadow package manager, and
 * each test opens the add-ons page through handleCommand, polls with TestSupport.waitFor until the
 * list rows are laid out, then acts through the rows and through the long-press menus it finds in
 * the latest popup window. Launches are read back in order from the activity shadow's queue of
 * started intents, so each assertion consumes the next intent. The web app test calls the
 * mmbrowser script object directly instead of going through a page.
 */
package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjMxBrowser;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.navigation.MxHomeView;
import com.mx.garralia.navigation.QuickDialItemData;
import com.mx.garralia.navigation.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installed add-ons: the menu's add-ons page lists an add-on package, and its own menu opens it
 * and adds it to the quick dials, where its tile opens it again, and its row uninstalls it; the catalogue; a web app that a
 * page installs.
 */
@RunWith(RobolectricTestRunner.class)
public class AddonsTest {

    /**
     * Package name of the fake add-on; it also serves as the quick dial url and the prefix of the
     * launched activity's class name.
     */
    private static final String NOTES = "com.mx.addon.notes";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test builds an activity; the returned address is not needed in this
        // class.
        TestSupport.startServer();
    }

    /** An add-on package whose activity offers the main view through the PLUGIN action. */
    private static void installNotes(int versionCode) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = NOTES;
        // The version name follows the code, so code 0 gives "1.0" and code 1 gives "1.1"; the
        // catalogue test installs code 0 and expects the update button for this add-on.
        info.versionName = "1." + versionCode;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = NOTES;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        pm.installPackage(info);
        // A blank 48×48 bitmap serves as the package's icon.
        pm.setUnbadgedApplicationIcon(NOTES, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        ComponentName notes = new ComponentName(NOTES, NOTES + ".NotesActivity");
        pm.addActivityIfNotPresent(notes);
        // The PLUGIN action plus the category AndroidAddon derives from "main_view" is what marks
        // this activity as the add-on's main view; assertOpened expects the started intent to
        // carry the same action and class.
        IntentFilter filter = new IntentFilter("com.mx.intent.action.PLUGIN");
        filter.addCategory(AndroidAddon.getCategory("main_view"));
        pm.addIntentFilterForActivity(notes, filter);
    }

    /** The installed add-on's menu, as its long press shows it, and a tap on the titled item. */
    private static void chooseFromMenu(MxExistsAddonsClientView page, String title) {
        // The list holds the add-on row and a footer row, so child 0 is the one add-on; the long
        // press is what shows its menu.
        page.onItemLongClick(page.listView, page.listView.getChildAt(0), 0, 0);
        choose(title);
    }

    /** A tap on the titled item of the menu shown last. */
    private static void choose(String title) {
        // Reads the most recent popup window shown anywhere in the application, so a menu must
        // have just been shown for this to find the right list.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ListPopupContent);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Titles are compared exactly and the first match is clicked.
            if (title.equals(((com.mx.braretro.MxMenuItemImpl) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        // A missing title fails the test instead of letting the next assertion run against an
        // unchanged screen.
        throw new AssertionError("no menu item " + title);
    }

    /** The position of the add-on's tile in the quick dial grid, or -1. */
    private static int notesTile(MxHomeView grid) {
        // The adapter's last item is never checked because the loop stops at count − 1, and a grid
        // without an adapter yet gives -1 rather than a null dereference.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount() - 1; i++) {
            if (NOTES.equals(((QuickDialItemData) grid.getAdapter().getItem(i)).getCurrent().url)) {
                return i;
            }
        }
        return -1;
    }

    private static void assertOpened(MxBrowserActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call checks a new launch;
        // null means nothing was started.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertNotNull(open);
        assertEquals("com.mx.intent.action.PLUGIN", open.getAction());
        assertEquals(NOTES + ".NotesActivity", open.getComponent().getClassName());
    }

    @Test
    public void anInstalledAddOnOpensFromItsMenuAndAsAQuickDialTile() throws Exception {
        installNotes(1);
        MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.handleCommand(R.id.menu_addons, null);
        MxExistsAddonsClientView page = (MxExistsAddonsClientView) activity.getViewManager().getActiveClient();
        // Two adapter items and two laid-out children mean the add-on row and the footer are both
        // on screen, which getChildAt(0) in chooseFromMenu needs.
        TestSupport.waitFor(() -> page.adapter.getCount() == 2 && page.listView.getChildCount() == 2);
        assertEquals("Notes", page.addons.get(0).getName());

        chooseFromMenu(page, "Open");
        assertOpened(activity);

        chooseFromMenu(page, "Add to quick dial");
        // Looks the new quick dial up by url, which for an add-on is its package name; exactly one
        // row must exist, titled with the package label, with source 6.
        Cursor row = BrowserDatabaseHelper.getInstance().getCurrentDatabase().query("mxquickdial",
                new String[] { "title", "source" }, "url = ?", new String[] { NOTES }, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("Notes", row.getString(0));
        assertEquals(6, row.getInt(1));
        row.close();

        activity.handleCommand(R.id.menu_home, null);
        MxHomeView grid = TestSupport.homeGrid(activity);
        // Waits until the tile exists and every adapter item has a child view, since
        // TestSupport.cell needs the view at the tile's position.
        TestSupport.waitFor(() -> notesTile(grid) >= 0 && grid.getChildCount() == grid.getAdapter().getCount());
        grid.performItemClick(TestSupport.cell(grid, notesTile(grid)), notesTile(grid), 0);
        assertOpened(activity);

        // The row's remove button asks the system to uninstall the package.
        page.listView.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        // The uninstall request is the next started intent after the tile's launch, with a
        // package: data uri naming the add-on.
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + NOTES, uninstall.getDataString());
    }

    @Test
    public void theCatalogueComparesVersionsWithTheInstalledAddOnsAndDownloadsAnUpdate() throws Exception {
        // Version code 0 makes the installed add-on show as updatable in the catalogue.
        installNotes(0);
        ActivityController<MxBrowserActivity> browser = Robolectric.buildActivity(MxBrowserActivity.class).setup();
        MxBrowserActivity activity = browser.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.handleCommand(R.id.menu_addons, null);
        MxExistsAddonsClientView installed = (MxExistsAddonsClientView) activity.getViewManager().getActiveClient();
        TestSupport.waitFor(() -> installed.listView.getChildCount() == 2);
        // The footer row: get more add-ons.
        installed.listView.getChildAt(1).performClick();
        // The footer's click only starts an intent; handing it back through newIntent makes the
        // same activity show the catalogue as its active client.
        browser.newIntent(shadowOf(activity).getNextStartedActivity());
        MxAddonsListClientView market = (MxAddonsListClientView) activity.getViewManager().getActiveClient();
        TestSupport.waitFor(() -> market.listView.getChildCount() == 2);
        AddonItemView notes = (AddonItemView) market.listView.getChildAt(0);
        assertEquals("Notes", notes.title.getText().toString());
        // The installed add-on's row offers an update, while the second row, for a package that is
        // not installed, offers a download.
        assertEquals(activity.getString(R.string.addon_update), notes.button.getText().toString());
        assertEquals(activity.getString(R.string.addon_download),
                ((AddonItemView) market.listView.getChildAt(1)).button.getText().toString());

        // Downloads go to a fresh temporary directory, set before the click that starts one.
        AppConfig.downloadDir = Files.createTempDirectory("downloads").toFile().getPath() + "/";
        notes.button.performClick();
        // Exactly one download row must exist, and its uri must end with the add-on's apk path on
        // the server.
        Cursor download = activity.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] { "uri" },
                null, null, null);
        assertEquals(1, download.getCount());
        download.moveToFirst();
        assertTrue(download.getString(0).endsWith("/download/notes.apk"));
        download.close();
    }

    /**
     * A page's install button (data/webapp/apps/index.html): the web app's zip is unzipped and the
     * app is in the tab menu, where it opens its start page. A zip from another server than the app
     * centre's is not installed.
     */
    @Test
    public void aWebAppFromAPageIsInTheTabMenuAndOpensItsPage() throws Exception {
        MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        JsObjMxBrowser mmbrowser = (JsObjMxBrowser) JsInterface.getInstance().getJsObject("mmbrowser");
        // A zip from a host other than the app centre's must leave no notes folder behind.
        mmbrowser.installWebApp("http://files.example/webapp/apps/notes.zip");
        assertFalse(new File(AddonLoader.getWebAppFolder(), "notes").exists());
        // The same zip path from the app centre's host is installed, giving a folder named after
        // the zip.
        mmbrowser.installWebApp("http://apps.example/webapp/apps/notes.zip");
        activity.onTabLongClicked(); // a long press on the current tab shows the tab menu
        choose("notes");
        // The tab menu entry must open the file uri of index.html inside the unzipped folder.
        assertEquals(Uri.fromFile(new File(AddonLoader.getWebAppFolder(), "notes/index.html")),
                shadowOf(activity).getNextStartedActivity().getData());
    }
}
