/*
 * Watches a reset animation. When it starts and its string form matches the grid's animationTag, a
 * ResetRunnable is posted to run after the animation's duration; animations that do not match are
 * ignored.
 */
package com.mx.garralia.navigation;

import android.view.animation.Animation;

import com.mx.garralia.util.DebugLog;

final class ResetAnimationListener implements Animation.AnimationListener
{
    final DragGridView gridView;

    ResetAnimationListener(final DragGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        DebugLog.info();
        if (this.gridView.animationTag.equalsIgnoreCase(animation.toString())) {
            this.gridView.postDelayed(new ResetRunnable(this), animation.getDuration());
        }
    }
}
