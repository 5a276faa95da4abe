/*
 * Touch listener wrapper for a ProgressTextView. It forwards each event to the wrapped listener,
 * then sets the background to the pressed state on down and the focused state on up.
 */
package com.mx.garralia.baseui;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

final class PressStateTouchListener implements View.OnTouchListener {

	PressStateTouchListener(ProgressTextView ptv, View.OnTouchListener wrapped) {
		this.textView = ptv;
		this.wrappedListener = wrapped;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent ev) {
		boolean handled = false;
		if (wrappedListener != null) {
			handled = wrappedListener.onTouch(view, ev);
		}
		final Drawable bg = textView.getBackground();
		if (bg != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				bg.setState(ProgressTextView.PRESSED_FOCUSED_SELECTED_STATE_SET);
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				bg.setState(ProgressTextView.FOCUSED_STATE_SET);
			}
		}
		// Only the wrapped listener's result is returned, so with no wrapped listener this is
		// false and the event still reaches the view's own handling.
		return handled;
	}

	final View.OnTouchListener wrappedListener;
	final ProgressTextView textView;
}
