/*
 * Wraps the tablet's refreshData call in a Runnable so it can be scheduled.
 */
package com.mx.garralia.navigation;

final class TabletRefreshTask implements Runnable {
	final MxHomeViewTablet10 tablet;

	TabletRefreshTask(MxHomeViewTablet10 tablet) {
		this.tablet = tablet;
	}

	@Override
	public final void run() {
		tablet.refreshData();
	}
}
