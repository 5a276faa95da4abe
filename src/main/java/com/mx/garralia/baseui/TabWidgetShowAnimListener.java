/*
 * Makes the add icon unclickable while the tab widget's animation runs and clickable again when it
 * ends, so the add button cannot be tapped in mid-animation.
 */
package com.mx.garralia.baseui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.mx.garralia.R;

final class TabWidgetShowAnimListener extends AnimatorListenerAdapter {

	TabWidgetShowAnimListener(TabPanel.TabWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		widget.panel.addLayout.findViewById(R.id.add_icon).setClickable(false);
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		widget.panel.addLayout.findViewById(R.id.add_icon).setClickable(true);
	}

	final TabPanel.TabWidget widget;
}
