/*
 * Adds no behavior to HorizontalScrollView and has only the two-argument constructor, the one used
 * when the view is inflated from XML.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The scrolling box of the tab strip, inflated from R.layout.tab_scroll_view. It holds the row
 * of tabs (TabPanel.TabWidget), which TabPanel and the row scroll to keep a tab in sight.
 */
public class TabGroup extends HorizontalScrollView {

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
