/*
 * Tablet drag hooks. Starting a drag blocks tablet view gestures and records event 14; stopping
 * refreshes the cursor adapter, then allows gestures again.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.statistics.StatisticsManager2;

final class TabletDragCallback implements DragStateListener {
	final MxHomeViewTablet10 tabletView;

	TabletDragCallback(MxHomeViewTablet10 tablet) {
		tabletView = tablet;
	}

	@Override
	public final void onDragStart() {
		tabletView.setCanPerformGesture(false);
        /* report to Statistics */
		StatisticsManager2.getInstance().recordEvent(14, 2);
	}

	@Override
	public final void onDragStop() {
		tabletView.cursorAdapter.refresh();
		tabletView.setCanPerformGesture(true);
	}
}
