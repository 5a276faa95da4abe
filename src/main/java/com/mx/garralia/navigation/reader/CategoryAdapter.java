/*
 * Binds a cursor of categories to buttons, highlighting one selected row. Each button gets a touch
 * listener that changes the selection and loads that category's channels. The selection lives in
 * selectedPosition: the touch listener writes it and then triggers a rebind that restyles every
 * row.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.Button;
import android.widget.ResourceCursorAdapter;

import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;

final class CategoryAdapter
        extends ResourceCursorAdapter {
    final MxReaderSubscribeClientView owner;
    /**
     * Cursor position of the highlighted row; it starts at the first row.
     */
    int selectedPosition = 0;
    private int titleColumn;
    private int sectionIdColumn;

    public CategoryAdapter(MxReaderSubscribeClientView paramMxReaderSubscribeClientView, Context paramContext, Cursor paramCursor) {
        super(paramContext, R.layout.reader_subscribe_category_item, paramCursor);
        owner = paramMxReaderSubscribeClientView;
        // Column indexes are read once from the initial cursor, so later cursors need the same
        // columns; getColumnIndex gives -1 for an absent column.
        titleColumn = paramCursor.getColumnIndex("title");
        sectionIdColumn = paramCursor.getColumnIndex("section_id");
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver paramDataSetObserver) {
        // Null observers are skipped so the base class never receives one.
        if (paramDataSetObserver != null)
            super.unregisterDataSetObserver(paramDataSetObserver);
    }

    @Override
    public final void bindView(View paramView, Context paramContext, Cursor paramCursor) {
        int i = paramCursor.getPosition();
        Button localButton = (Button) paramView;
        // Example: with selectedPosition 3, row 3 gets the focused drawable, row 2 loses its
        // background, and every other row gets the selector. When row 0 is selected it gets the
        // pressed drawable instead, and no row loses its background.
        if (i == selectedPosition) {
            if (i == 0) {
                localButton.setBackgroundResource(R.drawable.reader_dlg_sections_category_item_pressed);
            } else {
                localButton.setBackgroundResource(R.drawable.reader_dlg_sections_category_item_focused);
            }
            // Pressed state is set by hand because the touch listener consumes every event.
            localButton.setPressed(true);
            localButton.requestFocus();
        } else if (i == -1 + selectedPosition) {
            localButton.setBackgroundResource(0);
            localButton.setPressed(false);
        } else {
            localButton.setBackgroundResource(R.drawable.reader_dlg_category_item_selector);
            localButton.setPressed(false);
        }
        String str1 = paramCursor.getString(titleColumn);
        localButton.setText(str1);
        String str2 = paramCursor.getString(sectionIdColumn);
        String str3 = "bindView title=" + str1 + ",sectionId=" + str2 + ",pos=" + i;
        DebugLog.trace();
        // A new listener is made on each bind so that it carries this row's own section id, title
        // and position, since recycled buttons move between rows.
        localButton.setOnTouchListener(new CategoryTouchListener(this, str2, str1, i));
    }
}
