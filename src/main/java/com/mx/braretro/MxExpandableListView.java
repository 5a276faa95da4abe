/*
 * ExpandableListView that installs a MxExpandableListLongClickListener built on itself in each of
 * its three constructors. The listener is therefore present whether the view is created in code,
 * inflated from XML, or inflated with a default style.
 */
package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose long click opens its context menu.
 */
public class MxExpandableListView extends ExpandableListView {

    public MxExpandableListView(Context context) {
        super(context);
        setOnLongClickListener(new MxExpandableListLongClickListener(this));
    }

    public MxExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new MxExpandableListLongClickListener(this));
    }

    public MxExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnLongClickListener(new MxExpandableListLongClickListener(this));
    }
}
