/*
 * Callback that reports the index of a newly selected page.
 */
package com.mx.garralia.widget;

public interface PageSelectListener {

	public void onPageSelected(int index);
}
