/*
 * Focus listener wrapper for a ProgressTextView. It first runs the wrapped listener, if there is
 * one, then puts the view's background drawable into the focused state on focus, or back to the
 * view's own drawable state when focus is lost.
 */
package com.mx.garralia.baseui;

import android.graphics.drawable.Drawable;
import android.view.View;

final class FocusStateListener implements View.OnFocusChangeListener {

	FocusStateListener(ProgressTextView textview, View.OnFocusChangeListener wrapped) {
		this.textView = textview;
		this.wrappedListener = wrapped;
	}

	@Override
	public final void onFocusChange(View v, boolean focused) {
		if (wrappedListener != null) {
			wrappedListener.onFocusChange(v, focused);
		}
		final Drawable bg = textView.getBackground();
		if (bg != null) {
			if (focused) {
				bg.setState(ProgressTextView.FOCUSED_STATE_SET);
			} else {
				bg.setState(textView.getDrawableState());
			}
		}
	}

	final View.OnFocusChangeListener wrappedListener;
	final ProgressTextView textView;
}
