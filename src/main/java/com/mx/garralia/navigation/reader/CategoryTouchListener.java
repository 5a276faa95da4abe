/*
 * Touch handler for one category button: on press it records that row as selected, asks the
 * subscribe view to load the category's channels, and rebinds the category list so the highlight
 * moves.
 */
package com.mx.garralia.navigation.reader;

import android.view.MotionEvent;
import android.view.View;

import com.mx.garralia.util.DebugLog;

final class CategoryTouchListener implements View.OnTouchListener {
    final CategoryAdapter adapter;
    final String sectionId;
    final String title;
    final int position;

    CategoryTouchListener(CategoryAdapter adapter, String sectionId, String title, int position) {
        this.adapter = adapter;
        this.sectionId = sectionId;
        this.title = title;
        this.position = position;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            String str = "category onFocusChange pos=" + sectionId + ",title=" + title;
            DebugLog.trace();
            // The selection is set before the notify so that the rebind styles the new row.
            adapter.selectedPosition = position;
            adapter.owner.loadChannels(sectionId, true);
            adapter.notifyDataSetChanged();
        }
        // Returning true consumes every event, so the button's own touch and click handling never
        // runs.
        return true;
    }
}
