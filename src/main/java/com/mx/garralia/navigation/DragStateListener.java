/*
 * Lets an observer hear when dragging starts and stops.
 */
package com.mx.garralia.navigation;

public interface DragStateListener
{
    void onDragStart();
    
    void onDragStop();
}
