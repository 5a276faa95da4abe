/*
 * Tracks the lift animation that a long press starts on a grid item. At start it marks the grid as
 * animating and hides the floating drag image; at end it shows the image again, refreshes the
 * adapter and clears the animating flag.
 */
package com.mx.garralia.navigation;

import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class DragAnimationListener implements Animation.AnimationListener
{
    final DragLongClickListener owner;

    DragAnimationListener(final DragLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        if (this.owner.gridView.dragView != null) {
            this.owner.gridView.dragView.setVisibility(View.VISIBLE);
        }
        final ListAdapter adapter = this.owner.gridView.getAdapter();
        // Only a BaseAdapter offers notifyDataSetChanged, so other adapter types are not refreshed
        // here.
        if (adapter != null && adapter instanceof BaseAdapter) {
            ((BaseAdapter)adapter).notifyDataSetChanged();
        }
        this.owner.gridView.animating = false;
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        if (this.owner.gridView.dragView != null && this.owner.gridView.dragEnabled) {
            this.owner.gridView.animating = true;
            this.owner.gridView.dragView.setVisibility(View.INVISIBLE);
        }
    }
}
