/*
 * Runs one posted drag step for the grid. When dragging is enabled, it scrolls toward the stored
 * point and, unless an animation is running, passes that point on as a drag move.
 */
package com.mx.garralia.navigation;

final class AutoScrollRunnable implements Runnable
{
    final DragGridView gridView;

    float posX;

    float posY;

    public AutoScrollRunnable(final DragGridView gridView, final float posX, final float posY) {
        this.gridView = gridView;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public final void run() {
        if (this.gridView.dragEnabled) {
            this.gridView.autoScroll(this.posX, this.posY);
            if (!this.gridView.animating) {
                this.gridView.onDragMove(this.posX, this.posY);
            }
        }
    }
}
