/*
 * Saves item positions through QuickDialDao, passing a shallow clone so the DAO receives its own
 * list rather than homeView.items itself.
 */
package com.mx.garralia.navigation;

import java.util.ArrayList;

final class SnapshotRunnable implements Runnable {
	final MxHomeView homeView;

	SnapshotRunnable(MxHomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void run() {
		QuickDialDao.updateItemPositions((ArrayList<QuickDialItemData>) homeView.items
				.clone());
	}
}
