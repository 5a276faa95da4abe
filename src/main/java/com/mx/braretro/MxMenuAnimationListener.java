/*
 * Animation listener that acts only at the end, calling draggingHandle on the menu; start and
 * repeat are ignored.
 */
package com.mx.braretro;

import android.view.animation.Animation;

final class MxMenuAnimationListener implements Animation.AnimationListener {
	final MxMenuImpl menu;
	
	MxMenuAnimationListener(MxMenuImpl menu){
		this.menu = menu;
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		menu.draggingHandle();
	}
}
