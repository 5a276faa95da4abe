/*
 * Holds a source grid position and a target grid position, together with the grid they belong to.
 * Both positions can be changed after construction.
 */
package com.mx.garralia.navigation;

final class PositionPair
{
    final DragGridView gridView;

    int sourcePosition;

    int targetPosition;

    public PositionPair(final DragGridView gridView, final int sourcePosition, final int targetPosition) {
        this.gridView = gridView;
        this.sourcePosition = sourcePosition;
        this.targetPosition = targetPosition;
    }
}
