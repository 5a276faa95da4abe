/*
 * Compound edit box: a horizontal LinearLayout holding a single-line EditText that takes the spare
 * width, followed by an ImageView clear button. The field's own background is removed and the
 * layout carries the edit-text background instead. Listeners on the field pass its focus and touch
 * to the outer box, and a text watcher shows the button only while the field is non-empty. The
 * button's click listener receives the box.
 */
package com.mx.braretro;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * An edit box with a clear button at its end. The box draws the field's background itself, so
 * the field's focus and touch set the box background's state; the button shows while there is
 * text and empties the field.
 */
public class MxEditText extends LinearLayout {
    /** View's state sets, which are protected there. */
    static final int[] FOCUSED_STATE_SET = View.FOCUSED_STATE_SET;
    /**
     * Package-visible copies that other classes of this package can read through this class.
     */
    static final int[] PRESSED_FOCUSED_SELECTED_STATE_SET = View.PRESSED_FOCUSED_SELECTED_STATE_SET;

    final EditText text;
    final View clearButton;

    public MxEditText(Context context) {
        this(context, null);
    }

    public MxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background given by XML attributes is kept; only a box without one gets the platform
        // edit-text frame.
        if (getBackground() == null) {
            setBackgroundResource(android.R.drawable.edit_text);
        }

        text = new EditText(context);
        // Removing the field's own frame leaves only the box's border around field and button.
        text.setBackgroundDrawable(null);
        text.setSingleLine(true);
        text.setOnFocusChangeListener(new MxEditTextFocusListener(this));
        text.setOnTouchListener(new MxEditTextTouchListener(this));
        text.addTextChangedListener(new ClearButtonWatcher());
        // Width 0 with weight 1 lets the field take all the width that the button leaves.
        addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        ImageView button = new ImageView(context);
        button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Hidden at the start because the field starts empty; GONE also frees the button's width
        // for the field.
        button.setVisibility(View.GONE);
        button.setOnClickListener(new MxEditTextClearListener(this));
        clearButton = button;
        addView(clearButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the clear button while the field holds text.
     */
    private class ClearButtonWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, setText calls included, so the button hides as soon as the
            // field becomes empty.
            clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    }
}
