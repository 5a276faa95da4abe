/*
 * Collapses the navigation bar to zero height by editing its layout params in place. It then
 * requests a new layout so that the change takes effect.
 */
package com.mx.braretro;

import android.view.ViewGroup;

final class LayoutCollapseTask implements Runnable {
    LayoutCollapseTask(BrowserFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        ViewGroup.LayoutParams p = layout.navigationBar.getLayoutParams();
        p.height = 0;

        layout.setMeasureAllChildren(true);
        layout.requestLayout();
    }

    final BrowserFrameLayout layout;
}
