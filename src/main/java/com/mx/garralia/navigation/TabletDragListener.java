/*
 * Refreshes the tablet view when a load starts, but only while the view is active. The end of a
 * load is only logged.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.util.DebugLog;

final class TabletDragListener implements LoadListener {
	final MxHomeViewTablet10 tabletView;

	TabletDragListener(MxHomeViewTablet10 tabletView) {
		this.tabletView = tabletView;
	}

	@Override
	public final void onLoadStart() {
		if (tabletView.isActive()) {
			tabletView.refresh();
		}
	}

	@Override
	public final void onLoadEnd() {
		DebugLog.d();
	}
}
