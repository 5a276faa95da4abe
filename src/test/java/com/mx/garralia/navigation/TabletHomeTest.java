package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home page of a tablet: the quick dial grid over the table's cursor, its long-press popup and
 * its drag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletHomeTest {

    private MxBrowserActivity activity;
    private MxHomeViewTablet10 home;
    private DragGridViewTablet10 grid;

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String urlAt(int position) {
        return ((Cursor) home.cursorAdapter.getItem(position)).getString(
                ((Cursor) home.cursorAdapter.getItem(position)).getColumnIndex("url"));
    }

    private View tile(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private void touch(int action, View tile) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                tile.getLeft() + tile.getWidth() / 2f, tile.getTop() + tile.getHeight() / 2f, 0));
    }

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("mx.server", "http://127.0.0.1:" + com.mx.server.ReplacementServer.start(0));
    }

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field queue = com.mx.braretro.AsyncQueue.class.getDeclaredField("instance");
        queue.setAccessible(true);
        queue.set(null, null);
        activity = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        home = (MxHomeViewTablet10) activity.getViewManager().getActiveClient();
        grid = home.gridView;
        waitFor(() -> home.cursorAdapter.getCount() == 7 && grid.getChildCount() == 7);
    }

    @Test
    public void aTileOpensItsPageAndThePopupEditsAndDeletes() throws Exception {
        assertEquals("https://www.wikipedia.org/", urlAt(0));
        grid.performItemClick(tile(0), 0, grid.getItemIdAtPosition(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.wikipedia.org/", open.getDataString());

        touch(MotionEvent.ACTION_DOWN, tile(1));
        grid.getOnItemLongClickListener().onItemLongClick(grid, tile(1), 1, 0);
        touch(MotionEvent.ACTION_UP, tile(1));
        assertTrue(grid.popupWindow.isShowing());
        grid.popupWindow.getContentView().findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mx.quickdial.EDIT_QUICKDIAL", edit.getAction());
        assertEquals("https://www.openstreetmap.org/", edit.getStringExtra("url"));

        touch(MotionEvent.ACTION_DOWN, tile(1));
        grid.getOnItemLongClickListener().onItemLongClick(grid, tile(1), 1, 0);
        touch(MotionEvent.ACTION_UP, tile(1));
        grid.popupWindow.getContentView().findViewById(R.id.delete).performClick();
        waitFor(() -> home.cursorAdapter.getCount() == 6);
        assertEquals("https://www.gutenberg.org/", urlAt(1));
    }

    @Test
    public void aDragMovesATileToAnotherPlace() throws Exception {
        touch(MotionEvent.ACTION_DOWN, tile(0));
        grid.getOnItemLongClickListener().onItemLongClick(grid, tile(0), 0, 0);
        touch(MotionEvent.ACTION_MOVE, tile(2));
        touch(MotionEvent.ACTION_UP, tile(2));
        waitFor(() -> "https://www.wikipedia.org/".equals(urlAt(2)));
        assertEquals("https://www.openstreetmap.org/", urlAt(0));
    }
}
