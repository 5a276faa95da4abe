/*
 * Keeps the MxEditText background drawable in step with focus: it uses the focused state set while
 * focused and the view's current drawable state otherwise. Nothing happens without a background.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;
import android.view.View;

final class MxEditTextFocusListener implements View.OnFocusChangeListener {
	final MxEditText editText;

	MxEditTextFocusListener(MxEditText editText) {
		this.editText = editText;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {

		Drawable drawable = editText.getBackground();
		if (drawable != null) {
			if (hasFocus)
				drawable.setState(MxEditText.FOCUSED_STATE_SET);
			else
				drawable.setState(editText.getDrawableState());
		}
	}
}
