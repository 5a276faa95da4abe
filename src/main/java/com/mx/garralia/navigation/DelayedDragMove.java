/*
 * Holds a touch point captured when it was posted and, when run, passes it to the grid's hover
 * handling, truncating the float coordinates to whole pixels.
 */
package com.mx.garralia.navigation;

final class DelayedDragMove implements Runnable
{
    final DragGridView gridView;

    float posX;

    float posY;

    public DelayedDragMove(final DragGridView gridView, final float posX, final float posY) {
        this.gridView = gridView;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public final void run() {
        this.gridView.onDragHover((int)this.posX, (int)this.posY);
    }
}
