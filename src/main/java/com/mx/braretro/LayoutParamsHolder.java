/*
 * Shared FrameLayout params for match-parent and wrap-content sizing.
 */
package com.mx.braretro;

import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class LayoutParamsHolder {
    /**
     * One instance is shared by every view that uses it, so changing its fields changes them for
     * all of those views.
     */
    public static final FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    public static final FrameLayout.LayoutParams wrapContentParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
}
