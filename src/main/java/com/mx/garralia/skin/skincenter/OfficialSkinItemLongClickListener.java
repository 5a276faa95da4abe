/*
 * Long-press listener that does no work itself; returning false leaves the press unconsumed, so
 * the list can go on to show its context menu.
 */
package com.mx.garralia.skin.skincenter;

import android.view.View;
import android.widget.AdapterView;

final class OfficialSkinItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final OfficialSkinViewWrapper wrapper;

    OfficialSkinItemLongClickListener(OfficialSkinViewWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

}
