/*
 * Listens to the drop animation. At start it marks the grid as animating and posts a
 * DropEndRunnable delayed by the animation's duration, so the end work runs from that post and not
 * from onAnimationEnd, which is empty.
 */
package com.mx.garralia.navigation;

import android.view.animation.Animation;

import com.mx.garralia.util.DebugLog;

final class DropAnimationListener implements Animation.AnimationListener
{
    final DragGridView gridView;

    DropAnimationListener(final DragGridView gridView) {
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
        final StringBuilder sb = new StringBuilder("onAnimationStart flag=");
        sb.append(this.gridView.animationTag);
        sb.append(",this=");
        sb.append(animation.toString());
        DebugLog.debug();
        this.gridView.animating = true;
        this.gridView.postDelayed(new DropEndRunnable(this, animation), animation.getDuration());
    }
}
