/*
 * Root frame of an MxPopupPanel's window. It turns the back key, a menu key release and outside
 * touches into dismissal, and draws a dim overlay over its content.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class MxPopupFrame extends FrameLayout {

	final MxPopupPanel owner;

	public MxPopupFrame(MxPopupPanel owner, Context context) {
		super(context);
		this.owner = owner;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Back is consumed on every action, so both down and up dismiss. Menu dismisses only on up
		// and then reports the key as unhandled.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.owner.dismiss();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				this.owner.dismiss();
				result = false;
			} else {
				result = super.dispatchKeyEvent(event);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// dimAlpha shifted into the alpha byte gives a black overlay: 128 << 24 is
		// half-transparent black, while 0 draws nothing visible.
		canvas.drawColor(MxPopupPanel.dimAlpha << 24);
	}

	public final boolean onTouchEvent(final MotionEvent event) {
		boolean result = true;
		int x = (int) event.getX();
		int y = (int) event.getY();
		// A down outside the frame's bounds, or an ACTION_OUTSIDE event, dismisses the popup.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
			this.owner.dismiss();
		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			this.owner.dismiss();
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
}
