/*
 * ListView that attaches a MxListViewLongClickListener built on itself in every constructor,
 * covering creation in code, inflation from XML, and inflation from XML with a default style.
 */
package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose long click opens its context menu.
 */
public class MxListView extends ListView {

    public MxListView(Context context) {
        super(context);
        setOnLongClickListener(new MxListViewLongClickListener(this));
    }

    public MxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new MxListViewLongClickListener(this));
    }

    public MxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnLongClickListener(new MxListViewLongClickListener(this));
    }
}
