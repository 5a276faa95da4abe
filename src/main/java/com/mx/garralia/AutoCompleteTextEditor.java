/*
 * Ties the drop-down to focus rather than to text length: filtering is allowed whenever the field
 * has focus, and onTextUpdated closes a list once focus has gone.
 */
package com.mx.garralia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The address bar's editor: an AutoCompleteTextView whose list follows the text while it has
 * focus. Any text, the empty one too, is looked up; the empty one lists the hot words.
 */
public class AutoCompleteTextEditor extends AutoCompleteTextView {

    public AutoCompleteTextEditor(Context context) {
        this(context, null);
    }

    public AutoCompleteTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Long presses go to AutoCompleteLongClickListener, which is given this editor.
        setOnLongClickListener(new AutoCompleteLongClickListener(this));
    }

    /**
     * Text is looked up only while the field has focus, so an address put in by the panel opens
     * no list.
     */
    @Override
    public boolean enoughToFilter() {
        return isFocused();
    }

    /**
     * The panel has taken the new text; a list left open while the field is not edited closes.
     */
    public void onTextUpdated() {
        if (!isFocused()) {
            dismissDropDown();
        }
    }
}
