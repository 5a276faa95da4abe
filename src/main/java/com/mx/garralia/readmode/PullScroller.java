/*
 * Animates a pull view from startY to targetY. run is posted to the handler and reposts itself
 * every 16 ms, moving the view to an eased position on each pass. It stops once currentY lands on
 * targetY or stop clears the pending runs. isFinished lets callers poll for either end state.
 */
package com.mx.garralia.readmode;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.mx.garralia.util.DebugLog;

final class PullScroller implements Runnable {
    private final Handler handler;
    private final Interpolator interpolator;
    private long startTime;
    private final int startY;
    private final int targetY;
    private boolean running;
    private int currentY;
    final PullToRefreshBase pullToRefreshBase;

    public PullScroller(PullToRefreshBase pullbase, Handler handler, int startY, int targetY) {
        pullToRefreshBase = pullbase;
        running = true;
        startTime = -1L;
        currentY = -1;
        this.handler = handler;
        this.startY = startY;
        this.targetY = targetY;
        interpolator = new AccelerateDecelerateInterpolator();
    }

    // Scrolls from startY to targetY over about 190 ms, one step per frame.
    @Override
    public final void run() {
        // The first pass only stamps the start time, so movement begins on the second frame.
        if (startTime == -1L) {
            startTime = System.currentTimeMillis();
        } else {
            // Maps elapsed time onto 0 to 1000 over 190 ms. For example, 95 ms gives 500, eased to
            // 0.5, so startY 0 and targetY -100 give offset 50 and currentY -50.
            long elapsed = 1000L * (System.currentTimeMillis() - startTime) / 190L;
            // Clamping gives the last frames a fraction of exactly 1, which puts currentY on
            // targetY and ends the reposting.
            long clamped = Math.max(Math.min(elapsed, 1000L), 0L);
            float fraction = interpolator.getInterpolation((float) clamped / 1000F);
            float distance = startY - targetY;
            int offset = Math.round(distance * fraction);
            currentY = startY - offset;
            pullToRefreshBase.scrollToY(currentY);
        }
        if (running && targetY != currentY)
            handler.postDelayed(this, 16L);
    }

    public final boolean isFinished() {
        String msg = "scrollToY" + targetY + "\ncurrentY" + currentY;
        DebugLog.debug();
        return (!running) || (targetY == currentY);
    }

    public final void stop() {
        running = false;
        handler.removeCallbacks(this);
    }
}
