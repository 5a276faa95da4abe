/*
 * Bound to a DropRunnable and reaching the grid through its gridView field, this listener writes
 * the grid's animating flag directly. The flag thus follows the drop only for as long as the
 * animation is drawn.
 */
package com.mx.garralia.navigation;

import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Keeps the grid's animating flag set while a dropped item flies into its cell, and redraws the
 * grid when it has arrived. The move itself was reported before the animation started.
 */
final class DropItemAnimationListener implements Animation.AnimationListener
{
    final DropRunnable owner;

    DropItemAnimationListener(final DropRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        this.owner.gridView.animating = false;
        final ListAdapter adapter = this.owner.gridView.getAdapter();
        // The cells are built again now that no item is dragged.
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter)adapter).notifyDataSetChanged();
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        // Set only once drawing begins, so a drop animation that is never drawn leaves the flag
        // false.
        this.owner.gridView.animating = true;
    }
}
