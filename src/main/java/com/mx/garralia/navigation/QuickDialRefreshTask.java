/*
 * Runnable queued by refreshAsync that runs the manager's missing-icon refresh off the caller's
 * thread.
 */
package com.mx.garralia.navigation;

final class QuickDialRefreshTask implements Runnable {
    final QuickDialManager manager;

    QuickDialRefreshTask(QuickDialManager manager) {
        this.manager = manager;
    }

    @Override
	public void run() {
		this.manager.refreshIcons();
	}
}
