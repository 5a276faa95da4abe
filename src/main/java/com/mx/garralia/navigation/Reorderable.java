/*
 * Lets an object report whether its order may be changed.
 */
package com.mx.garralia.navigation;

public interface Reorderable
{
    boolean isReorderable();
}
