package com.mx.garralia.navigation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * For tests whose jobs run on the app's own threads (the async queue, the pool, the replacement
 * server): waiting while the main looper runs, and the cells and touches of the home page's grids.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper, a frame at a time, until the condition holds or half a minute passes. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The quick dial grid of the home page on display. */
    public static MxHomeView homeGrid(com.mx.garralia.MxBrowserActivity activity) {
        return ((MxBrowserHomeView) activity.getViewManager().getActiveClient()).homeView;
    }

    /** A cell as the grid lays it out on the next frame. */
    public static View cell(AbsListView grid, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** A touch at the centre of a cell of the grid. */
    public static void touch(AbsListView grid, int action, View cell) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }
}
