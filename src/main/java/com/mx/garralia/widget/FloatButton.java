/*
 * An image button whose single state field picks both its icon and what a tap does. The click and
 * long-click listeners get the button itself, so they can read state and use callbacks, which are
 * package-private for that reason. setState and focus changes post a FloatButtonStateRunnable, so
 * icon updates happen on the view's message queue. showFocusedState and showNormalState draw the
 * same icon for the state and differ only in alpha: 1.0 versus 0.6.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageButton;

import com.mx.garralia.R;

/**
 * The button that stands in for the bars in fullscreen. Its state picks what a tap does: 100
 * while a page loads (stop it), STATE_RETRY once loading was stopped (load the page again),
 * STATE_STOP once the page has loaded (leave fullscreen). A long press switches between auto and
 * complete fullscreen. The callbacks carry out each action.
 */
public class FloatButton extends ImageButton {

    public static final int STATE_RETRY = 101;

    public static final int STATE_STOP = 102;

    /**
     * Starts at STATE_STOP, so a new button shows the exit icon until setState is called.
     */
    int state = STATE_STOP;

    final FloatButtonCallbacks callbacks;

    public FloatButton(Context context, FloatButtonCallbacks callbacks) {
        super(context, null, 0, R.style.FloatControl);
        this.callbacks = callbacks;
        setOnClickListener(new FloatButtonClickListener(this));
        setOnLongClickListener(new FloatButtonLongClickListener(this));
        // Applied directly rather than posted, so the icon and the 0.6 alpha are in place before
        // the button is first drawn.
        showNormalState();
    }

    /**
     * Sets what a tap does (100, STATE_RETRY or STATE_STOP); the icon follows.
     */
    public final void setState(int state) {
        this.state = state;
        // The icon does not change inside this call; it changes when the posted runnable runs.
        post(new FloatButtonStateRunnable(this));
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Posted after super has updated the focus, so the runnable sees the new focus state.
        post(new FloatButtonStateRunnable(this));
    }

    final void showFocusedState() {
        setImageResource(iconOf(state));
        setAlpha(1.0f);
    }

    final void showNormalState() {
        setImageResource(iconOf(state));
        setAlpha(0.6f);
    }

    /**
     * Any value other than the two constants falls through to the stop icon. This includes 100 and
     * any unknown number.
     */
    private static int iconOf(int state) {
        if (state == STATE_RETRY) {
            return R.drawable.float_button_reload;
        } else if (state == STATE_STOP) {
            return R.drawable.float_button_exit;
        }
        return R.drawable.float_button_stop;
    }
}
