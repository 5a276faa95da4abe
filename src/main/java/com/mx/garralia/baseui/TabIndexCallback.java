/*
 * Called with the index of the tab that should become current.
 */
package com.mx.garralia.baseui;

interface TabIndexCallback {
	public void onTabIndexChanged(int i);
}
