/*
 * Exercises browsing history through a real browser activity. Visits are fed in by firing the
 * WebView's title and page-finished callbacks, then the history table is counted directly. The
 * history view's adapter, search list and context menu are driven by hand. Database writes arrive
 * asynchronously, so each step polls row counts with waitFor before inspecting the screen, and the
 * trimming test calls the trimmer itself once the startup upkeep has had its chance to run.
 */
package com.mx.garralia.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Visits recorded from the page, the history screen's groups, its delete, clear and search, and
 * the startup trimming.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Built fresh for each test on a news page, so a web tab is the active client when visit()
     * runs.
     */
    private MxBrowserActivity browser;

    /**
     * Counts history rows: all of them for null, or those matching the SQL condition pasted in as
     * is, for example rows("visits = 2").
     */
    private static int rows(String where) {
        Cursor c = BrowserDatabaseHelper.getInstance().getCurrentDatabase().rawQuery(
                "SELECT COUNT(*) FROM history" + (where == null ? "" : " WHERE " + where), null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /** The page tells the tab its title and that it has loaded, as the WebView does. */
    private void visit(String url, String title) {
        MxWebClientView page = (MxWebClientView) browser.getViewManager().getActiveClient();
        WebView webView = page.getWebView();
        page.loadUrl(url);
        // The callbacks are reached through the WebView's shadow, which holds the clients the tab
        // registered; idling then runs whatever their handlers posted.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MxHistoryClientView openHistory() throws Exception {
        browser.handleCommand(R.id.menu_history, null);
        // The history screen opens as a client view inside the browser, and the wait holds until
        // it has become the active client.
        TestSupport.waitFor(() -> browser.getViewManager().getActiveClient() instanceof MxHistoryClientView);
        return (MxHistoryClientView) browser.getViewManager().getActiveClient();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started only for its side effects, and its address is not kept.
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        browser = Robolectric.buildActivity(MxBrowserActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageVisitsAreGroupedByDayAndHostAndOneIsDeleted() throws Exception {
        visit("http://a.example/1", "Alpha one");
        visit("http://a.example/2", "Alpha two");
        visit("http://b.example/", "Beta");
        // Visiting b.example twice must give one row with visits 2, while the two a.example pages
        // stay separate rows.
        visit("http://b.example/", "Beta");
        TestSupport.waitFor(() -> rows("url = 'http://b.example/' AND visits = 2") == 1
                && rows("url LIKE 'http://a.example/%'") == 2);

        MxHistoryClientView history = openHistory();
        // At least three groups are expected, and exactly one of them may be a host group, with
        // two children.
        TestSupport.waitFor(() -> history.historyAdapter.getGroupCount() >= 3);
        int hosts = 0;
        for (int i = 0; i < history.historyAdapter.getGroupCount(); i++) {
            if (history.historyAdapter.getGroup(i) instanceof HistoryHostGroup) {
                assertEquals(2, history.historyAdapter.getChildrenCount(i));
                hosts++;
            }
        }
        assertEquals(1, hosts);

        int before = rows(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Picks the last item group as the row to delete, or the last group of any kind when none
        // is an item group.
        int position = history.historyAdapter.getGroupCount() - 1;
        for (int i = 0; i < history.historyAdapter.getGroupCount(); i++) {
            if (history.historyAdapter.isItemGroup(i)) {
                position = i;
            }
        }
        // A long click on that row opens the context menu. Its delete item is then fired through
        // the listener with the main frame's menu target, and exactly one history row must go.
        history.onItemLongClick(history.historyListView, history.historyListView.getChildAt(position), position, 0);
        history.contextMenuListener.onMxMenuItemClick(history.contextMenu.findItemById(R.id.menu_history_delete),
                history.getActivity().getMainFrame().menuTarget);
        TestSupport.waitFor(() -> rows(null) == before - 1);
    }

    @Test
    public void searchFindsByTitleAndAddressAndClearAllEmptiesTheHistory() throws Exception {
        visit("http://a.example/1", "Alpha one");
        // Robolectric's WebView keeps no page titles, so the titled visit is recorded directly.
        HistoryDatabase.recordVisit("http://c.example/", "Gamma page");
        TestSupport.waitFor(() -> rows("url IN ('http://a.example/1', 'http://c.example/')") == 2);
        MxHistoryClientView history = openHistory();

        // Lower-case gamma finding "Gamma page" shows the search matches titles regardless of
        // case, and the next search matches on the address.
        history.searchEdit.setText("gamma");
        TestSupport.waitFor(() -> history.searchListView.getVisibility() == View.VISIBLE
                && history.searchListView.getAdapter().getCount() == 1);
        history.searchEdit.setText("a.example/1");
        TestSupport.waitFor(() -> history.searchListView.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Tapping the result opens its address by starting an activity whose data is the url.
        history.searchListView.performItemClick(history.searchListView.getChildAt(0), 0, 0);
        assertEquals("http://a.example/1", shadowOf(browser).getNextStartedActivity().getDataString());
        // Emptying the search box returns to the grouped list before the clear.
        history.searchEdit.setText("");

        history.findViewById(R.id.history_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The clear is confirmed by calling the clear listener with the dialog the clear button
        // showed. Afterwards both the table and the adapter must be empty.
        new ClearHistoryClickListener(history).onClick(ShadowDialog.getLatestDialog(), 0);
        TestSupport.waitFor(() -> rows(null) == 0 && history.historyAdapter.getGroupCount() == 0);
    }

    @Test
    public void trimmingKeepsTheNewestRows() throws Exception {
        // The startup upkeep runs a second after the start; it has run before these rows come.
        long start = System.currentTimeMillis();
        // Waiting more than two seconds leaves a margin past the one-second delay.
        TestSupport.waitFor(() -> System.currentTimeMillis() - start > 2000);
        // Records 305 rows, five more than the trimmer keeps.
        for (int i = 0; i < 305; i++) {
            HistoryDatabase.recordVisit("http://t.example/" + i, "t" + i);
        }
        // Visits in one millisecond tie; each row takes its id as its visit time.
        BrowserDatabaseHelper.getInstance().getCurrentDatabase().execSQL("UPDATE history SET last_visit = _id");
        // The first page's row, visited again after the others, is among the newest.
        BrowserDatabaseHelper.getInstance().getCurrentDatabase().execSQL("UPDATE history SET last_visit = 1000 WHERE url = 'http://t.example/0'");
        // Keeping the 300 newest rows by last_visit drops the five oldest. These include page 4,
        // but not page 0, whose visit time is now 1000, or page 304.
        new HistoryTrimmer().run();
        assertEquals(300, rows(null));
        assertTrue(rows("url = 'http://t.example/304'") == 1 && rows("url = 'http://t.example/4'") == 0);
        assertEquals(1, rows("url = 'http://t.example/0'"));
    }
}
