/*
 * Actions that a FloatButton reports: start, retry or stop on a click, depending on its state, and
 * a long press.
 */
package com.mx.garralia.widget;

public interface FloatButtonCallbacks {

	public void onStart();

	public void onRetry();

	public void onLongPress();

	public void onStop();

}
