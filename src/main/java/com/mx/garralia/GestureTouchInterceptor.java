/*
 * Decides once per touch sequence, at ACTION_DOWN, whether the drag belongs to the page, then
 * feeds that whole sequence to the MxGestureHandler.
 */
package com.mx.garralia;

import android.view.MotionEvent;
import android.view.View;

import com.mx.braretro.MxGestureHandler;
import com.mx.braretro.TouchInterceptor;

/**
 * The activity's touchInterceptor while gestures are on: the touches of a drag that began on the
 * page, between the bars, go to the gesture handler (and so to BrowserGestureListener), unless
 * the page has turned gestures off. The touches are never consumed.
 */
final class GestureTouchInterceptor implements TouchInterceptor {

    private final MxBrowserActivity activity;

    private final MxGestureHandler handler;

    private boolean onPage = false;

    GestureTouchInterceptor(MxBrowserActivity activity, MxGestureHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            WebTab tab = activity.getActiveTab();
            View top = activity.getMainFrame().topPanel;
            View bottom = activity.getMainFrame().bottomPanel;
            // A touch is on the page when a tab exists, that tab allows gestures (only an
            // MxBrowserClientView can refuse), and the touch lies below a visible top bar and
            // above a visible bottom bar. For example, with the top bar ending at y 120, a touch
            // at y 80 is not on the page.
            onPage = tab != null
                    && !(tab instanceof MxBrowserClientView && !((MxBrowserClientView) tab).canPerformGesture())
                    && (top.getVisibility() != View.VISIBLE || event.getY() > top.getBottom())
                    && (bottom.getVisibility() != View.VISIBLE || event.getY() < bottom.getTop());
        }
        if (onPage) {
            handler.onTouchEvent(event);
        }
        return false;
    }
}
