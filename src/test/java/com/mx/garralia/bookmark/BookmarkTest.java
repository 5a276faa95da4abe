/*
 * Exercises the bookmarks screen by calling its click and menu listeners, then checks the result
 * by reading the bookmark table straight from the database. rows and id query the table, while
 * shown and row read the visible list after running 50 ms of main-looper time so that pending list
 * updates are applied. add opens the edit view with a toolbar button, fills it in and saves, and
 * save waits until the list is the active client again. Each test that uses the screen calls open
 * first, because every helper reads the activity and list fields that open sets. The last test
 * instead bookmarks the page shown in the browser.
 */
package com.mx.garralia.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.mx.braretro.CommandItem;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.navigation.TestSupport;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bookmarks screen through its own listeners, and bookmarking the page being viewed.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /**
     * Set by open(); the helpers below dereference it and fail if open() has not run.
     */
    private BookmarkActivity activity;
    private BookmarkClientView list;

    private static ArrayList<String> rows() {
        ArrayList<String> out = new ArrayList<String>();
        Cursor c = BrowserDatabaseHelper.getInstance().getCurrentDatabase().query("bookmark",
                new String[] { "title", "parent", "type", "url" }, null, null, null, null, "_id");
        while (c.moveToNext()) {
            out.add(c.getString(0) + "|" + c.getLong(1) + "|" + c.getInt(2) + "|" + c.getString(3));
        }
        c.close();
        return out;
    }

    private static long id(String title) {
        Cursor c = BrowserDatabaseHelper.getInstance().getCurrentDatabase().query("bookmark",
                new String[] { "_id" }, "title = ?", new String[] { title }, null, null, null);
        // Returns -1 when no row has that title, which the delete test waits for; with duplicate
        // titles the first row the query returns wins.
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return id;
    }

    private View row(String title) {
        // Advances the main looper 50 ms first so a pending list refresh has reached the
        // ListView's children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            View row = list.listView.getChildAt(i);
            // Matches on the title kept in the row's view holder tag, not on the text drawn.
            if (((BookmarkViewHolder) row.getTag()).title.equals(title)) {
                return row;
            }
        }
        throw new AssertionError(title + " not shown");
    }

    private ArrayList<String> shown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            titles.add(((BookmarkViewHolder) list.listView.getChildAt(i).getTag()).title);
        }
        return titles;
    }

    private BookmarkEditView edit() throws Exception {
        // The edit view appears after the button or menu click has been processed, so this polls
        // until it is the active client.
        TestSupport.waitFor(() -> activity.getViewManager().getActiveClient() instanceof BookmarkEditView);
        return (BookmarkEditView) activity.getViewManager().getActiveClient();
    }

    private void save() throws Exception {
        activity.findViewById(R.id.bookmark_edit_save).performClick();
        // Waiting for the list to be active again keeps the next step from acting on the edit
        // view.
        TestSupport.waitFor(() -> activity.getViewManager().getActiveClient() == list);
    }

    private void add(int button, String title, String url) throws Exception {
        activity.findViewById(button).performClick();
        edit().titleEdit.setText(title);
        // Folders are added with a null url, so only their title is set.
        if (url != null) {
            edit().urlEdit.setText(url);
        }
        save();
    }

    private void open() throws Exception {
        // Builds a fresh BookmarkActivity and keeps its client view, which every row and list
        // helper reads.
        activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        list = activity.clientView;
    }

    @Test
    public void addFolderAddMoveAndEditChangeTheTable() throws Exception {
        open();
        add(R.id.btn_newfolder, "Work", null);
        add(R.id.btn_newbm, "Example", "https://example.org/");
        // Both rows sit at parent 0; type is 1 for the folder and 0 for the bookmark.
        assertTrue(rows().contains("Work|0|1|null"));
        assertTrue(rows().contains("Example|0|0|https://example.org/"));

        TestSupport.waitFor(() -> shown().contains("Example"));
        int position = shown().indexOf("Example");
        // The long press prepares the row's context menu, whose edit item is then fired straight
        // through the listener.
        list.onItemLongClick(list.listView, row("Example"), position, 0);
        list.onMxMenuItemClick(list.contextMenu.findItemById(R.id.bookmark_menu_edit), null);
        ListView folders = edit().folderList;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        BookmarkListAdapter adapter = (BookmarkListAdapter) folders.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Folder names are compared after trim, so any padding in the adapter's names is
            // ignored; clicking Work picks it as the bookmark's new folder.
            if (adapter.getItem(i).name.trim().equals("Work")) {
                folders.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        edit().titleEdit.setText("Example site");
        save();
        // The edited bookmark must keep its url and now have the new title and Work's _id as its
        // parent.
        assertTrue(rows().contains("Example site|" + id("Work") + "|0|https://example.org/"));
    }

    @Test
    public void aFolderOpensSortsSearchesAndIsDeletedWithItsContents() throws Exception {
        open();
        add(R.id.btn_newfolder, "Work", null);
        TestSupport.waitFor(() -> shown().contains("Work"));
        // Clicking a folder enters it; once parentId equals Work's id, the next two adds land
        // inside it.
        list.listView.performItemClick(row("Work"), shown().indexOf("Work"), 0);
        TestSupport.waitFor(() -> list.parentId == id("Work"));
        add(R.id.btn_newbm, "Zoo", "https://zoo.example/");
        add(R.id.btn_newfolder, "Archive", null);
        TestSupport.waitFor(() -> shown().size() == 2);

        // Opens the sort popup, then clicks the entry whose command id is sort by title.
        activity.findViewById(R.id.bookmark_sort).performClick();
        ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ListPopupContent);
        for (int i = 0; i < sorts.getCount(); i++) {
            if (((CommandItem) sorts.getItemAtPosition(i)).getCommandId() == R.id.bookmark_sort_title) {
                sorts.performItemClick(null, i, i);
            }
        }
        // Sorted by title, Archive comes before Zoo.
        TestSupport.waitFor(() -> shown().size() == 2 && shown().get(0).equals("Archive"));

        // Typing filters the current folder; the lowercase query must still find Zoo.
        list.searchEdit.setText("zoo");
        TestSupport.waitFor(() -> shown().size() == 1 && shown().get(0).equals("Zoo"));
        list.searchEdit.setText("");
        TestSupport.waitFor(() -> shown().size() == 2);

        // Back leaves the folder for the top level, where parentId is 0.
        activity.findViewById(R.id.bookmark_toolbar_back).performClick();
        TestSupport.waitFor(() -> list.parentId == 0 && shown().contains("Work"));
        list.onItemLongClick(list.listView, row("Work"), shown().indexOf("Work"), 0);
        list.onMxMenuItemClick(list.contextMenu.findItemById(R.id.bookmark_menu_delete), null);
        // Deleting the folder must remove its contents too, so all three ids become -1.
        TestSupport.waitFor(() -> id("Work") == -1 && id("Zoo") == -1 && id("Archive") == -1);

        add(R.id.btn_newbm, "Open me", "https://open.example/");
        TestSupport.waitFor(() -> shown().contains("Open me"));
        // Clicking a bookmark, not a folder, starts an activity with the bookmark's url as its
        // data.
        list.listView.performItemClick(row("Open me"), shown().indexOf("Open me"), 0);
        Intent openIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://open.example/", openIntent.getDataString());
    }

    @Test
    public void thePageBeingViewedIsBookmarkedIntoTheDefaultFolder() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        // The browser starts on a page so there is a current address to bookmark.
        MxBrowserActivity browser = Robolectric.buildActivity(MxBrowserActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The folder's id is stored under the preference key that names the default folder, so the
        // new bookmark goes there rather than to the top level.
        long work = BookmarkDb.insertFolder("Work", 0);
        PreferenceManager.getDefaultSharedPreferences(browser).edit()
                .putLong("default_favorites_bookmark_current_floder_id", work).commit();
        // The toolbar's favorites menu: Add bookmark.
        browser.handleCommand(R.id.toolbar_favorites, null);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ListPopupContent)).performItemClick(null, 0, 0);
        // The new row must have the folder's id as parent and type 0; on failure the message
        // prints every row.
        assertTrue(rows().toString(), rows().toString().contains("|" + work + "|0|http://news.example/today"));

        browser.handleCommand(R.id.menu_bookmarks, null);
        // The bookmarks command starts BookmarkActivity as a separate activity.
        assertEquals(BookmarkActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        open();
        // The sync button must show a dialog.
        activity.findViewById(R.id.btn_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
