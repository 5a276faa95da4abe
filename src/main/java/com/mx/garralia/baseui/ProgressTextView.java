/*
 * Both listener setters are overridden, so a listener set later is wrapped too and never installed
 * bare. The constructor installs wrappers around null, so the background shows its states even
 * when no listener is ever set.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text view whose background follows its focus and touches: the focus and touch listeners given
 * to it are wrapped so that the background shows the focused or pressed state.
 */
public class ProgressTextView extends TextView {
    /** View's state sets, which are protected there. */
    static final int[] FOCUSED_STATE_SET = View.FOCUSED_STATE_SET;
    /**
     * Copied into package fields so the wrapper classes in this package can use them.
     */
    static final int[] PRESSED_FOCUSED_SELECTED_STATE_SET = View.PRESSED_FOCUSED_SELECTED_STATE_SET;

    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnFocusChangeListener(new FocusStateListener(this, null));
        super.setOnTouchListener(new PressStateTouchListener(this, null));
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        super.setOnFocusChangeListener(new FocusStateListener(this, listener));
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        super.setOnTouchListener(new PressStateTouchListener(this, listener));
    }
}
