/*
 * Touch delegate that dismisses the menu and consumes the touch when the menu is visible and the
 * touch lands outside it. This delegate leaves all other touches unhandled.
 */
package com.mx.braretro;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

final class MxMenuTouchDelegate extends TouchDelegate {
	final MxMenuImpl menu;
	
	public MxMenuTouchDelegate(MxMenuImpl menu,Rect rect,View v){
		super(rect,v);
		this.menu = menu;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		float x = event.getX();
		float y = event.getY();
		if( menu.visible && !menu.isTouchInside( (int)x,(int)y)) {
			menu.dismiss();
			handled = true;
		}
		return handled;
	}
}
