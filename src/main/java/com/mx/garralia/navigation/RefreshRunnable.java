/*
 * Wraps refreshLayout on the home view so it can be posted as a Runnable.
 */
package com.mx.garralia.navigation;

final class RefreshRunnable implements Runnable {

	final MxHomeView homeView;

	RefreshRunnable(MxHomeView paramQuickDialView) {
		homeView = paramQuickDialView;
	}

	@Override
	public final void run() {
		homeView.refreshLayout();
	}
}
