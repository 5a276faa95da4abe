/*
 * Lets an item view say whether a long press may start dragging it.
 */
package com.mx.garralia.navigation;

public interface Draggable
{
    boolean isDraggable();
}
