/*
 * Drives the news reader through its client views in one Robolectric process: the channel tiles,
 * the subscribe page, a channel's news list, and edits to the tiles. Each test starts from
 * startWithCatalogue, which builds the browser and waits until the catalogue sync has finished.
 * startWithChannels also waits for the lists of channels "2" and "3". Both are static, so the
 * reader's other test classes reuse the same set-up. Checks read the reader's database through
 * NewsDbHelper and the static lists of MxReaderQuickdialClientView. Loads that end on other
 * threads are awaited with TestSupport.waitFor, and the main looper is idled wherever work is
 * posted to it.
 */
package com.mx.garralia.navigation.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.navigation.DragGridView;
import com.mx.garralia.navigation.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The news reader from a plain start: the channel catalogue, the channel tiles, subscribing, a
 * channel's news, an article and a pushed hot news item.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private MxBrowserActivity activity;

    /**
     * Reads the "status" column of the "reader" row for the section and returns -1 when there is
     * no row; in these tests a subscribed channel reads 1 and an unsubscribed one reads 0.
     */
    private static int status(String sectionId) {
        Cursor cursor = NewsDbHelper.getDatabase().query("reader", new String[] { "status" }, "section_id = ?",
                new String[] { sectionId }, null, null, null);
        int status = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return status;
    }

    /**
     * Returns the subscribed channel ids in the cursor order of queryChannels, so order checks
     * such as the subList at the end rely on it.
     */
    private static ArrayList<String> subscribed() {
        ArrayList<String> ids = new ArrayList<String>();
        Cursor cursor = NewsDbHelper.queryChannels();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex("section_id")));
        }
        cursor.close();
        return ids;
    }

    /**
     * Gives "" instead of null before anything has loaded, so callers can call equals or
     * startsWith without a null check.
     */
    static String lastUrl(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /**
     * The main looper is idled so the URL's client view is created; the cast fails if the URL
     * opened some other view.
     */
    private <T extends View> T open(String url, Class<T> type) {
        activity.openUrl(url, false);
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(activity.getViewManager().getActiveClient());
    }

    /**
     * Base URL from startServer; the icon fetch test builds its icon URL from it.
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    /** A started browser whose reader holds the server's catalogue, its refresh over. */
    static MxBrowserActivity startWithCatalogue() throws Exception {
        MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        // Idles the looper so that work the browser posted at start runs before the refresh below.
        shadowOf(Looper.getMainLooper()).idle();
        // The catalogue's sync, which the start asks for too (NavigationUpdater); one runs at a time.
        ReaderManager.getInstance(activity).refresh();
        // Done means catalogue version 3 for the current language with no refresh running; the
        // flag is checked because the start's own refresh may still be running after the version
        // is stored.
        TestSupport.waitFor(() -> ReaderManager.getCategoryVersion(ReaderConfig.getLanguage()) == 3
                && !ReaderManager.getInstance(activity).refreshing);
        return activity;
    }

    /**
     * startWithCatalogue, then the channels' lists, as the reader page's refresh loads them once the
     * catalogue is in (the start's refresh loads the channels before it syncs the catalogue).
     */
    static MxBrowserActivity startWithChannels() throws Exception {
        MxBrowserActivity activity = startWithCatalogue();
        // Loads the channel lists again now that the catalogue is in, because the start loaded
        // them before it had the catalogue.
        ReaderManager.getInstance(activity).reloadChannels();
        TestSupport.waitFor(() -> NewsDbHelper.getNewsList("2").size() == 12 && NewsDbHelper.getNewsList("3").size() == 12);
        return activity;
    }

    @Before
    public void setUp() throws Exception {
        activity = startWithCatalogue();
    }

    @Test
    public void theCatalogueFillsTheChannelTableAndTheTilesShowUnreadCounts() throws Exception {
        // containsAll allows the catalogue to hold more channels than these four.
        assertTrue(NewsDbHelper.getChannelIds().containsAll(Arrays.asList("1", "11", "21", "rss_wikinews")));
        // Channel "1" is subscribed by the catalogue and channel "11" is not.
        assertEquals(1, status("1"));
        assertEquals(0, status("11"));
        MxReaderQuickdialClientView tiles = open("mx://reader", MxReaderQuickdialClientView.class);
        // viewHolders is a static map keyed by section id; the wait ends once tile "1" shows a
        // positive unread count that matches the database.
        TestSupport.waitFor(() -> MxReaderQuickdialClientView.viewHolders.containsKey("1")
                && MxReaderQuickdialClientView.viewHolders.get("1").unreadCount > 0
                && MxReaderQuickdialClientView.viewHolders.get("1").unreadCount == NewsDbHelper.getUnreadCounts().get("1"));
        TestSupport.waitFor(() -> ReaderModeManager.getUpdateCount() >= 12);
        // The tiles list the subscribed channels in order, with the "reader_bookmark" tile last.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "reader_bookmark"),
                new ArrayList<String>(MxReaderQuickdialClientView.sectionIds));
        assertTrue(tiles.isShown());
    }

    /** Tiles read again on another thread reach the list that the grid reads only on the main thread. */
    @Test
    public void tilesReadAgainChangeTheGridsListOnTheMainThread() throws Exception {
        MxReaderQuickdialClientView tiles = open("mx://reader", MxReaderQuickdialClientView.class);
        // Six children means five channel tiles plus the bookmark tile.
        TestSupport.waitFor(() -> tiles.grid.getChildCount() >= 6);
        // Removes "3" on the test thread and refreshes the adapter, so the reload below has
        // something to restore.
        MxReaderQuickdialClientView.sectionIds.remove("3");
        tiles.adapter.notifyDataSetChanged();
        Thread reader = new Thread(new LoadItemsRunnable(tiles));
        reader.start();
        // After join, "3" is still missing: the runnable's result is applied on the main thread,
        // and only the idle below runs it.
        reader.join();
        assertFalse(MxReaderQuickdialClientView.sectionIds.contains("3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MxReaderQuickdialClientView.sectionIds.contains("3"));
    }

    @Test
    public void subscribingAndUnsubscribingChangeTheChannelTable() throws Exception {
        MxReaderSubscribeClientView subscribe = open("mx://subscribe", MxReaderSubscribeClientView.class);
        ListView list = (ListView) subscribe.findViewById(com.mx.garralia.R.id.reader_subscribe_channels);
        // Row 1 of the adapter is channel "11", as the status checks show; each click on it
        // toggles its subscription.
        View row = subscribe.channelAdapter.getView(1, null, list);
        list.getOnItemClickListener().onItemClick(list, row, 1, 0);
        assertEquals(1, status("11"));
        assertTrue(subscribe.changedChannels.containsKey("11"));
        // A second click unsubscribes, which resets the status to 0.
        list.getOnItemClickListener().onItemClick(list, row, 1, 0);
        assertEquals(0, status("11"));

        list.getOnItemClickListener().onItemClick(list, row, 1, 0);
        // A third click subscribes again; onDeActive applies the change, and the wait sees channel
        // "11" subscribed with its 3 items loaded.
        subscribe.onDeActive();
        TestSupport.waitFor(() -> subscribed().contains("11") && NewsDbHelper.getNewsList("11").size() == 3);
    }

    /** An icon fetch that ends after the browser dropped the subscribe page does no harm. */
    @Test
    public void anIconFetchEndingAfterTheSubscribePageIsDroppedDoesNoHarm() throws Exception {
        MxReaderSubscribeClientView subscribe = open("mx://subscribe", MxReaderSubscribeClientView.class);
        // goBack drops the subscribe page, and opening the tiles replaces it, before the icon
        // loader runs against the old page's adapter.
        activity.getViewManager().getActiveGroup().goBack();
        open("mx://reader", MxReaderQuickdialClientView.class);
        // Runs the loader directly on the test thread; there are no assertions, so the test passes
        // unless this call or the posted work throws.
        new ChannelIconLoader(subscribe.channelAdapter, 0, "11", server + "/reader/icon/none.png").run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChannelsNewsLoadsPagesClearsItsCountAndOpensAnItem() throws Exception {
        MxReaderChannelNewsClientView news = open("mx://news/1", MxReaderChannelNewsClientView.class);
        PullToRefreshNewsView list = news.newsList;
        TestSupport.waitFor(() -> list.getNewsAdapter().getCount() == 12 && list.isIdle());
        // Deletes the items of channel "1" with ids below 1006 so that 7 of the 12 remain;
        // finishLoading re-reads the list, and load-more then brings the count back to 12.
        NewsDbHelper.execSQL("DELETE FROM reader_item WHERE section_id='1' AND item_id<1006");
        news.finishLoading();
        TestSupport.waitFor(() -> list.getNewsAdapter().getCount() == 7);
        list.startLoadMore();
        TestSupport.waitFor(() -> list.getNewsAdapter().getCount() == 12 && list.isIdle());
        // The unread count of channel "1" drops to 0 once its news are shown.
        TestSupport.waitFor(() -> NewsDbHelper.getUnreadCounts().get("1") == 0);

        ListView rows = list.contentView;
        // Advances the main looper clock by 50 ms so that work posted for that time runs before
        // rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The adapter's item is its Cursor moved to row 2, which gives the item id that the
        // read-flag wait uses.
        Cursor row = (Cursor) list.getNewsAdapter().getItem(2);
        int id = row.getInt(row.getColumnIndex("item_id"));
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        TestSupport.waitFor(() -> NewsDbHelper.getNews("1", id).readFlag);
        // Clicking a row starts the reader activity with the channel as "secconId" and the row as
        // "position".
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(RssNewsReaderActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("secconId"));
        assertEquals(2, article.getIntExtra("position", -1));
    }

    @Test
    public void channelsAreRemovedAndReorderedOnTheTiles() throws Exception {
        MxReaderQuickdialClientView tiles = open("mx://reader", MxReaderQuickdialClientView.class);
        DragGridView grid = tiles.grid;
        TestSupport.waitFor(() -> grid.getChildCount() >= 6);
        // Down on cell 0, a long click to start the drag, a move to cell 2 and an up: channel "1"
        // ends at index 2 and "2" and "3" move up.
        TestSupport.touch(grid, MotionEvent.ACTION_DOWN, TestSupport.cell(grid, 0));
        grid.getOnItemLongClickListener().onItemLongClick(grid, TestSupport.cell(grid, 0), 0, 0);
        TestSupport.touch(grid, MotionEvent.ACTION_MOVE, TestSupport.cell(grid, 2));
        TestSupport.touch(grid, MotionEvent.ACTION_UP, TestSupport.cell(grid, 2));
        assertEquals(Arrays.asList("2", "3", "1", "4", "5", "reader_bookmark"),
                new ArrayList<String>(MxReaderQuickdialClientView.sectionIds));
        // The database order is written off the main thread, so it is awaited rather than asserted
        // at once.
        TestSupport.waitFor(() -> subscribed().subList(0, 3).equals(Arrays.asList("2", "3", "1")));

        assertTrue(tiles.isEditMode());
        // After the move, cell 1 is channel "3"; its action icon shows only in edit mode and
        // removes the channel from the tiles and the subscriptions.
        TestSupport.cell(grid, 1).findViewById(com.mx.garralia.R.id.action_icon).performClick();
        assertFalse(MxReaderQuickdialClientView.sectionIds.contains("3"));
        TestSupport.waitFor(() -> !subscribed().contains("3"));
    }
}
