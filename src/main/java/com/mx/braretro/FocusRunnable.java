/*
 * Runnable that tells the activity's list view that a focusable view is available, namely the list
 * view itself.
 */
package com.mx.braretro;

final class FocusRunnable implements Runnable {
	final MxListActivity activity;

	FocusRunnable(MxListActivity mxListActivity) {
		this.activity = mxListActivity;
	}

	public void run() {
		activity.listView.focusableViewAvailable(activity.listView);
	}
}
