/*
 * Completes a drop at a touch point. It maps the point to a cell, reports the move to the callback
 * when both positions are valid, and ends the drag. It then animates the child at the drop
 * position, starting from the floating image's last window position.
 */
package com.mx.garralia.navigation;

import android.view.View;
import android.view.animation.Animation;

import com.mx.garralia.util.DebugLog;

final class DropRunnable implements Runnable
{
    final DragGridView gridView;

    final int touchX;

    final int touchY;

    DropRunnable(final DragGridView dragGridView, final int touchX, final int touchY) {
        this.gridView = dragGridView;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    @Override
    public final void run() {
        this.gridView.dropPosition = this.gridView.pointToCell(this.touchX, this.touchY);
        final StringBuilder sb = new StringBuilder("onDrop is working mDropPosition=");
        sb.append(this.gridView.dropPosition);
        sb.append("  mDragSrcPosition=");
        sb.append(this.gridView.dragSrcPosition);
        DebugLog.info();
        // A value of -1 for either position skips onItemMoved, but the drag is still stopped
        // below.
        if (this.gridView.dragCallback != null && this.gridView.dragSrcPosition != -1 && this.gridView.dropPosition != -1) {
            this.gridView.dragCallback.onItemMoved(this.gridView.dragSrcPosition, this.gridView.dropPosition);
        }
        this.gridView.stopDrag();
        // Child views are indexed from the first visible position, so the adapter position is
        // shifted to match. A null child or null animation skips the animation.
        final View child = this.gridView.getChildAt(this.gridView.dropPosition - this.gridView.getFirstVisiblePosition());
        final Animation animation = this.gridView.createDropAnimation(new float[] { this.gridView.dragParams.x, this.gridView.dragParams.y }, this.gridView.dropPosition);
        if (animation != null && child != null) {
            animation.setAnimationListener(new DropItemAnimationListener(this));
            child.startAnimation(animation);
        }
    }
}
