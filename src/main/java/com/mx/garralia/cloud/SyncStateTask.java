/*
 * Runs CloudManager start or stop work as a pooled task whose id chooses the branch. The start
 * branch does nothing for a signed-out account, and it starts file sync only when it is not
 * already running. The stop branch shuts down only the parts that report themselves initialized or
 * ready.
 */
package com.mx.garralia.cloud;

import com.mx.braretro.MxTask;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.tabsync.TabSyncer;

/**
 * Starts or stops CloudManager's work on the task pool. Task 8388644 starts it for a signed-in
 * account: the push service, then the file sync login unless it is already running. Task 8388645
 * closes the cloud disk and tab sync areas.
 */
final class SyncStateTask extends MxTask {

    final CloudManager manager;

    SyncStateTask(CloudManager manager, int taskId) {
        super(taskId);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        // Any id other than the start id takes the stop branch.
        if (getId() == 8388644) {
            if (manager.isLoggedIn()) {
                manager.startCloudService();
                // Checked so that repeated start tasks do not begin a second file sync login.
                if (!manager.isSyncRunning()) {
                    CloudManager.startFileSync(manager);
                }
            }
        } else {
            // Each part is stopped only when it is running, so a stop task that arrives early or
            // twice does nothing.
            if (TabSyncer.getInstance().isInitialized()) {
                TabSyncer.getInstance().shutdown();
            }
            if (CloudDiskTransfer.getInstance().isReady()) {
                CloudDiskTransfer.getInstance().stop();
            }
        }
    }
}
