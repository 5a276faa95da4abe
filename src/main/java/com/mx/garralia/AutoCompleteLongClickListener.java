/*
 * Long-click handler tied to an AutoCompleteTextEditor that never consumes the event, because
 * onLongClick always returns false.
 */
package com.mx.garralia;

import android.view.View;

final class AutoCompleteLongClickListener implements View.OnLongClickListener {

    final AutoCompleteTextEditor editor;
    
    AutoCompleteLongClickListener(AutoCompleteTextEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public final boolean onLongClick(View v) {
        return false;
    }

}
