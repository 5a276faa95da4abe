/*
 * Holds one adapter at a time and registers an observer with it. Setting an adapter removes all
 * child views and asks the adapter for one view per row, with no view reuse.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A short list laid out in full, one view per adapter row (the recipient chips of the send
 * screen); it is rebuilt whenever the adapter's data changes.
 */
public class MxCloudListView extends LinearLayout {

    private ListAdapter adapter;
    private final CloudListObserver observer = new CloudListObserver(this);

    public MxCloudListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MxCloudListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter is unregistered, so its later changes no longer reach this list's
            // observer.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        resetViews();
        fillViews();
    }

    final void resetViews() {
        removeAllViews();
    }

    final void fillViews() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so the adapter builds a new view for each row.
            addView(adapter.getView(i, null, this));
        }
    }
}
