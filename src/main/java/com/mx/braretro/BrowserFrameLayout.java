package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The activity's main frame: a top panel, the page area and a bottom panel, with overlay menus
 * added on top. While an overlay menu blocks touches, a touch goes to the frame's touch delegate
 * first, which dismisses the menu on a touch outside it.
 */
public class BrowserFrameLayout extends FrameLayout {

    public View topPanel;

    public View bottomPanel;

    public View navigationBar;

    public ContextMenu.ContextMenuInfo menuTarget;

    public boolean relayoutAllowed = true;

    public View scrollTarget;

    public boolean touchBlocked = false;

    public BrowserFrameLayout(Context context) {
        super(context);
    }

    public BrowserFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TouchDelegate delegate = getTouchDelegate();
        if (touchBlocked && delegate != null && delegate.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called when the show (1) or hide (0) animation of the bars has ended.
     */
    public final void setToolbarVisabilityAfterShowAnimatiom(int visible) {
        int visibility = visible == 1 ? View.VISIBLE : View.GONE;
        topPanel.setVisibility(visibility);
        bottomPanel.setVisibility(visibility);
    }

    /**
     * Older platforms keep the top bar in the layout and change the navigation bar's height
     * instead, so the page does not jump while the bar slides.
     */
    public final void v2setToolbarVisabilityAfterShowAnimatiom(int visible) {
        if (navigationBar != null) {
            post(visible == 1 ? new LayoutExpandTask(this) : new LayoutCollapseTask(this));
        } else {
            topPanel.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
        }
        bottomPanel.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
    }
}
