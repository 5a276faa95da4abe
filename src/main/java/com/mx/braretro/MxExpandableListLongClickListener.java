/*
 * Long-click handler that opens the expandable list view's context menu and returns true, so the
 * long click counts as consumed.
 */
package com.mx.braretro;

import android.view.View;

final class MxExpandableListLongClickListener implements View.OnLongClickListener
{

	final MxExpandableListView expandableListView;

    MxExpandableListLongClickListener(MxExpandableListView expandablelistview)
    {
        this.expandableListView = expandablelistview;
    }

    public final boolean onLongClick(View view)
    {
        this.expandableListView.showContextMenu();
        return true;
    }
}
