/*
 * Forwards each long press to the button's onLongPress callback.
 */
package com.mx.garralia.widget;

import android.view.View;

final class FloatButtonLongClickListener implements View.OnLongClickListener {

	final FloatButton button;

	FloatButtonLongClickListener(FloatButton button) {
		this.button = button;
	}

	@Override
	public boolean onLongClick(View v) {
		button.callbacks.onLongPress();
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

}
