/*
 * Compares each new height with the previous one in onSizeChanged and reports the keyboard as
 * shown or hidden to the single listener set on it, replacing any earlier one.
 */
package com.mx.garralia.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the sign-in form that tells its listener when the soft keyboard shows or hides: the
 * window is resized for the keyboard, so a lower height than before means it has come up.
 */
public class KeyboardLayout extends FrameLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    /** Hears the keyboard state (KEYBOARD_STATE_SHOW or KEYBOARD_STATE_HIDE). */
    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

    private OnKeyboardStateListener listener;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null listener turns the reports off.
     */
    public void setOnKeyboardStateListener(OnKeyboardStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) and width changes (rotation) are no keyboard change.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        // Example: width unchanged and height going from 1200 to 700 reports SHOW; back to 1200
        // reports HIDE; an equal height reports nothing.
        if (h < oldh) {
            listener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
        } else if (h > oldh) {
            listener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
        }
    }
}
