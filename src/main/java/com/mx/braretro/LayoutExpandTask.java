/*
 * Restores the navigation bar to the navigation_bar_height dimension, reversing
 * LayoutCollapseTask. It then requests a new layout so that the edited params take effect.
 */
package com.mx.braretro;

import android.view.ViewGroup;
import com.mx.garralia.R;

final class LayoutExpandTask implements Runnable {
    LayoutExpandTask(BrowserFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        ViewGroup.LayoutParams p = layout.navigationBar.getLayoutParams();
        p.height = layout.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);

        layout.setMeasureAllChildren(true);
        layout.requestLayout();
    }

    final BrowserFrameLayout layout;
}
