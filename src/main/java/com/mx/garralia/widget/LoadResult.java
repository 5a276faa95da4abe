/*
 * Outcome of loading widget data: channels not set up, a channel with no items, or an item found.
 */
package com.mx.garralia.widget;

public enum LoadResult {
	UN_INIT, NON_DATA, NORMAL
}
