/*
 * FrameLayout that hosts the browser's panels and drives their show and hide animations.
 * setBarsVisible slides both panels and lets an animation listener change their visibility at the
 * end. The fullscreen methods set the window's fullscreen flag and go through setBarsVisible,
 * while fullscreen and barsVisible together decide whether floatView shows. topPanel and
 * bottomPanel must be set before those methods run.
 */
package com.mx.braretro;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.mx.garralia.preferences.BrowserPreferences;

/**
 * The activity's main frame: a top panel, the page area and a bottom panel, with overlay menus
 * added on top. While an overlay menu blocks touches, a touch goes to the frame's touch delegate
 * first, which dismisses the menu on a touch outside it.
 * <p>
 * In fullscreen the bars slide out of the frame and the float view (set by the activity) shows
 * in their place; auto fullscreen keeps the status bar, complete fullscreen hides it too.
 */
public class BrowserFrameLayout extends FrameLayout {

    public View topPanel;

    public View bottomPanel;

    public View navigationBar;

    /**
     * Set by newContextMenu to the target of the menu being built.
     */
    public ContextMenu.ContextMenuInfo menuTarget;

    public boolean relayoutAllowed = true;

    public View scrollTarget;

    /**
     * While true, touches are offered to the touch delegate before the children.
     */
    public boolean touchBlocked = false;

    /** Shown in fullscreen while the bars are hidden. */
    public View floatView;

    /**
     * Tracks the requested state, which changes at the start of an animation rather than its end.
     */
    private boolean barsVisible = true;

    /**
     * Set by the enter methods and cleared by exitFullscreen; decides whether floatView shows when
     * the bars hide.
     */
    private boolean fullscreen = false;

    public BrowserFrameLayout(Context context) {
        super(context);
    }

    public BrowserFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A context menu (BrowserMenuView, two thirds of the screen wide) in the parent for the target,
     * which becomes menuTarget: the item picked goes to the listener with it.
     */
    public final MxListPopup newContextMenu(ViewGroup parent, MxMenuItemClickListener listener,
            ContextMenu.ContextMenuInfo target) {
        menuTarget = target;
        // The width is integer two thirds, e.g. 1080 pixels gives 720.
        return new BrowserMenuView(this, parent, listener, getResources().getDisplayMetrics().widthPixels * 2 / 3);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TouchDelegate delegate = getTouchDelegate();
        // The delegate only swallows a touch it handles; any other touch, and every touch while
        // not blocked, reaches the children as usual.
        if (touchBlocked && delegate != null && delegate.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called when the show (1) or hide (0) animation of the bars has ended.
     */
    public final void setToolbarVisabilityAfterShowAnimatiom(int visible) {
        // Any value other than 1 hides both panels with GONE, so they give up their space.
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
            // With a navigation bar, the top panel's visibility is left alone; the task is posted
            // to run after the current UI work.
            post(visible == 1 ? new LayoutExpandTask(this) : new LayoutCollapseTask(this));
        } else {
            topPanel.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
        }
        bottomPanel.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
    }

    public final boolean areBarsVisible() {
        return barsVisible;
    }

    /**
     * Slides the top and bottom bars out of the frame or back in; their visibility changes when
     * the animation ends (Show/HideAnimationListener).
     */
    public final void setBarsVisible(boolean visible) {
        // A repeated call does nothing, so an animation in progress is not restarted.
        if (visible == barsVisible) {
            return;
        }
        barsVisible = visible;
        Animation top;
        Animation bottom;
        if (visible) {
            // Panels become visible before sliding in; when hiding, they stay visible until the
            // animation ends.
            topPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            // Starts one panel height above its place, e.g. a 120-pixel top panel slides from -120
            // to 0; the bottom one comes up from below.
            top = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
            bottom = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
            // Only the bottom animation has a listener; both last the same 200 ms, so it stands
            // for both.
            bottom.setAnimationListener(new ShowAnimationListener(this));
        } else {
            top = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
            bottom = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
            bottom.setAnimationListener(new HideAnimationListener(this));
        }
        top.setDuration(200);
        bottom.setDuration(200);
        topPanel.startAnimation(top);
        bottomPanel.startAnimation(bottom);
        if (floatView != null) {
            // The float view shows only when the bars hide in fullscreen; showing the bars always
            // hides it.
            floatView.setVisibility(fullscreen && !visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The bars hide; the status bar stays.
     */
    public final void enterAutoFullscreen() {
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        enterFullscreen();
    }

    /**
     * The bars and the status bar hide.
     */
    public final void enterCompleteFullscreen() {
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        enterFullscreen();
    }

    private void enterFullscreen() {
        fullscreen = true;
        // When the bars are already hidden, setBarsVisible would return at once, so the float view
        // is shown here.
        if (barsVisible) {
            setBarsVisible(false);
        } else if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the status bar and the bars again; with turnOff the fullscreen setting is turned off
     * too, otherwise it stays as it is.
     */
    public final void exitFullscreen(boolean turnOff) {
        // Cleared before setBarsVisible, so that call hides the float view instead of showing it.
        fullscreen = false;
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setBarsVisible(true);
        // Needed when the bars were already visible and setBarsVisible returned without touching
        // the float view.
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
        if (turnOff) {
            // Only turnOff changes the stored setting; the window flag is cleared either way.
            BrowserPreferences.getInstance().putBoolean("fullscreen_mode", false);
        }
    }
}
