/*
 * Click listener bound to a SlidableScreen that looks at the screen's current item and index on
 * each click. With no item set, it returns at once.
 */
package com.mx.garralia.widget;

import android.view.View;

final class SlidableScreenClickListener implements View.OnClickListener {
    final SlidableScreen screen;

    SlidableScreenClickListener(SlidableScreen view) {
        screen = view;
    }

    @Override
    public final void onClick(View view) {
        if (screen.screenItem != null) {
            SlidableScreenItem tapped = screen.screenItem;
            int pos = screen.currentScreen;
        }
    }
}
