/*
 * Finishes a menu close animation. It detaches the menu container from the parent frame and the
 * content view from the container, restores the earlier layout, then calls draggingHandle.
 */
package com.mx.braretro;

import android.view.animation.Animation;

final class MxMenuCloseListener implements Animation.AnimationListener {
	final MxMenuImpl menu;
	
	MxMenuCloseListener(MxMenuImpl menu){
		this.menu = menu;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
	@Override
	public final void onAnimationEnd(Animation animation) {
		menu.parentFrame.removeView(menu.menuContainer);
		menu.menuContainer.removeView(menu.contentView);
		menu.restorePreviousLayout();
		menu.draggingHandle();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
