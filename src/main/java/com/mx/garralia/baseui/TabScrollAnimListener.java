/*
 * When its animation ends, scrolls the panel's tab group all the way to the right, so the right
 * end of the tab strip is in view.
 */
package com.mx.garralia.baseui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class TabScrollAnimListener extends AnimatorListenerAdapter {

	TabScrollAnimListener(TabPanel.TabWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		widget.panel.tabGroup.fullScroll(View.FOCUS_RIGHT);
	}

	final TabPanel.TabWidget widget;
}
