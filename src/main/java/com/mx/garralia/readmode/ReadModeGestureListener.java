/*
 * Posts the page-down message to the activity's handler whenever a double tap is detected. The
 * touches reach this listener through a GestureDetector that ReadModeTouchListener feeds.
 */
package com.mx.garralia.readmode;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the display web view: a double tap pages down, as the page's own pageDown call
 * does.
 */
final class ReadModeGestureListener extends GestureDetector.SimpleOnGestureListener {

	final ReadModeClientView clientView;

	ReadModeGestureListener(ReadModeClientView clientView) {
		this.clientView = clientView;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		// 104: page down, handled by ReadModeHandler.
		clientView.activity.mHandler.sendEmptyMessage(104);
		// Returning true marks the double tap as handled by the detector.
		return true;
	}
}
