/*
 * Drives the MxEditText background drawable from touches: pressed-focused-selected on press and
 * focused on release; other actions leave it unchanged.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

final class MxEditTextTouchListener implements View.OnTouchListener {

	final MxEditText editText;

	MxEditTextTouchListener(MxEditText editText) {
		this.editText = editText;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {

		Drawable drawable = editText.getBackground();
		if (drawable != null) {
			if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
				drawable.setState(MxEditText.PRESSED_FOCUSED_SELECTED_STATE_SET);
			if (motionevent.getAction() == MotionEvent.ACTION_UP)
				drawable.setState(MxEditText.FOCUSED_STATE_SET);
		}
		// Returning false leaves the touch unconsumed, so the view still handles it normally.
		return false;
	}
}
