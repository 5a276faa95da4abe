/*
 * Runs the home page in an extra-large landscape configuration, where the start screen is
 * MxHomeViewTablet10 with a DragGridViewTablet10 over a cursor adapter. setUp waits until the
 * adapter holds seven rows and the grid seven children, and urlAt reads a row's url column through
 * the adapter, so checks follow the table's order. Each long press is framed by a touch down and a
 * touch up on the same cell, as a finger would deliver it: with nothing in between it leaves the
 * popup showing, and with a move in between it drags.
 */
package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;

import java.time.Duration;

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


    /**
     * CursorAdapter's getItem moves the shared cursor to the row and returns it; the second call
     * positions it again before the url column is read.
     */
    private String urlAt(int position) {
        return ((Cursor) home.cursorAdapter.getItem(position)).getString(
                ((Cursor) home.cursorAdapter.getItem(position)).getColumnIndex("url"));
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        home = (MxHomeViewTablet10) activity.getViewManager().getActiveClient();
        grid = home.gridView;
        // Seven rows and seven children mean the default set is loaded and laid out.
        TestSupport.waitFor(() -> home.cursorAdapter.getCount() == 7 && grid.getChildCount() == 7);
    }

    @Test
    public void aTileOpensItsPageAndThePopupEditsAndDeletes() throws Exception {
        assertEquals("https://www.wikipedia.org/", urlAt(0));
        // The row id is passed as the grid reports it for that position.
        grid.performItemClick(TestSupport.cell(grid, 0), 0, grid.getItemIdAtPosition(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.wikipedia.org/", open.getDataString());

        // Down, long press, then up on the same cell, with no move between, leaves the popup
        // showing.
        TestSupport.touch(grid, MotionEvent.ACTION_DOWN, TestSupport.cell(grid, 1));
        grid.getOnItemLongClickListener().onItemLongClick(grid, TestSupport.cell(grid, 1), 1, 0);
        TestSupport.touch(grid, MotionEvent.ACTION_UP, TestSupport.cell(grid, 1));
        assertTrue(grid.popupWindow.isShowing());
        grid.popupWindow.getContentView().findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mx.quickdial.EDIT_QUICKDIAL", edit.getAction());
        assertEquals("https://www.openstreetmap.org/", edit.getStringExtra("url"));

        TestSupport.touch(grid, MotionEvent.ACTION_DOWN, TestSupport.cell(grid, 1));
        grid.getOnItemLongClickListener().onItemLongClick(grid, TestSupport.cell(grid, 1), 1, 0);
        TestSupport.touch(grid, MotionEvent.ACTION_UP, TestSupport.cell(grid, 1));
        // Deleting the second tile moves the third one up into position 1.
        grid.popupWindow.getContentView().findViewById(R.id.delete).performClick();
        TestSupport.waitFor(() -> home.cursorAdapter.getCount() == 6);
        assertEquals("https://www.gutenberg.org/", urlAt(1));
    }

    @Test
    public void aDragMovesATileToAnotherPlace() throws Exception {
        // A long press on cell 0, then a move and a lift over cell 2, puts the first tile at
        // position 2 and makes the second tile first.
        TestSupport.touch(grid, MotionEvent.ACTION_DOWN, TestSupport.cell(grid, 0));
        grid.getOnItemLongClickListener().onItemLongClick(grid, TestSupport.cell(grid, 0), 0, 0);
        TestSupport.touch(grid, MotionEvent.ACTION_MOVE, TestSupport.cell(grid, 2));
        TestSupport.touch(grid, MotionEvent.ACTION_UP, TestSupport.cell(grid, 2));
        TestSupport.waitFor(() -> "https://www.wikipedia.org/".equals(urlAt(2)));
        assertEquals("https://www.openstreetmap.org/", urlAt(0));
    }
}
