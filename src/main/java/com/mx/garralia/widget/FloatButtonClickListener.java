/*
 * Sends a click to one of the button's callbacks, chosen by the button's state at click time. Any
 * state other than 100, retry or stop is ignored.
 */
package com.mx.garralia.widget;

import android.view.View;

final class FloatButtonClickListener implements View.OnClickListener {

	final FloatButton button;

	FloatButtonClickListener(FloatButton button) {
		this.button = button;
	}

	@Override
	public final void onClick(View v) {
		if (button.state == 100) {
			button.callbacks.onStart();
		} else if (button.state == FloatButton.STATE_RETRY) {
			button.callbacks.onRetry();
		} else if (button.state == FloatButton.STATE_STOP) {
			button.callbacks.onStop();
		}
	}

}
