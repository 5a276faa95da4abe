/*
 * Stand-in for the viewfinder of the com.mining.app.zxing capture library (a ZXing camera port
 * that no registry serves). With no camera it has no frame to mark, so it draws nothing.
 */
package com.mining.app.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the viewfinder again. */
    public void a() {
        invalidate();
    }
}
