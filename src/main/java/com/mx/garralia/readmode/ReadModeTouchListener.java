/*
 * Passes every touch of the display web view to the gesture detector it is given, so gestures such
 * as a double tap are seen alongside normal scrolling.
 */
package com.mx.garralia.readmode;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the display web view's touches to the gesture detector; the web view still gets them,
 * so it keeps scrolling.
 */
final class ReadModeTouchListener implements View.OnTouchListener {

	final ReadModeClientView clientView;
	private final GestureDetector gestureDetector;

	ReadModeTouchListener(ReadModeClientView clientView, GestureDetector gestureDetector) {
		this.clientView = clientView;
		this.gestureDetector = gestureDetector;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returning false leaves the event unconsumed, so the web view's own handling still
		// scrolls. Returning true here would swallow every touch.
		return false;
	}
}
