/*
 * Marker interface with no methods; any class can implement it.
 */
package com.mx.garralia.widget;

public interface SlidableScreenTarget {

}
