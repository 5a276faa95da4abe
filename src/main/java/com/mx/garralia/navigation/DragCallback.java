/*
 * Receives drag-and-drop events from the grid: an item selected, an item moved between two
 * positions, and the end of a drag.
 */
package com.mx.garralia.navigation;

public interface DragCallback
{
    void onDragEnded();

    void onItemMoved(int from, int to);

    void onItemSelected(int position);
}
