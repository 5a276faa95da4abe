/*
 * Finishes a drop once the drop animation's duration has passed, reporting the move and resetting
 * the grid's drag positions.
 */
package com.mx.garralia.navigation;

import android.view.animation.Animation;

import com.mx.garralia.util.DebugLog;

final class DropEndRunnable implements Runnable
{
    final DropAnimationListener owner;

    final Animation animation;

    DropEndRunnable(final DropAnimationListener owner, final Animation animation) {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public final void run() {
        final StringBuilder sb = new StringBuilder("onAnimationEnd mDragSrcPosition=");
        sb.append(this.owner.gridView.dragSrcPosition);
        sb.append(" mDropPosition=");
        sb.append(this.owner.gridView.dropPosition);
        sb.append(",flag=");
        sb.append(this.owner.gridView.animationTag);
        sb.append(",this=");
        sb.append(this.animation.toString());
        DebugLog.debug();
        // Only the animation whose string form matches the grid's animationTag finishes the move,
        // so a delayed post from an earlier animation does nothing.
        if (this.owner.gridView.animationTag.equalsIgnoreCase(this.animation.toString())) {
            if (this.owner.gridView.dragCallback != null) {
                this.owner.gridView.dragCallback.onItemMoved(this.owner.gridView.dragSrcPosition, this.owner.gridView.dropPosition);
                DebugLog.verbose();
            }
            // The drop position becomes both the new source and the last drop, so the next move
            // starts from where the item now sits.
            this.owner.gridView.dragSrcPosition = this.owner.gridView.lastDropPosition = this.owner.gridView.dropPosition;
            this.owner.gridView.animationTag = "";
            this.owner.gridView.animating = false;
            this.owner.gridView.onItemsShifted();
        }
    }
}
