/*
 * Brings up the cloud features after login in a fixed order. The cloud disk transfer and tab sync
 * are initialised with CloudManager's context, the offline messages are fetched next, and the
 * inited broadcast goes out only after all three calls have returned.
 */
package com.mx.garralia.cloud;

import android.content.Intent;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.tabsync.TabSyncer;

/**
 * Runs once the file sync login has succeeded: opens the cloud disk and tab sync areas, fetches
 * the messages sent while offline, then tells the browser with "com.mx.garralia.cloudmanager.inited".
 */
final class CloudSyncRunnable implements Runnable {

    final CloudManager manager;

    CloudSyncRunnable(CloudManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        CloudDiskTransfer.getInstance().initTransfer(manager.context);
        TabSyncer.getInstance().init(manager.context);
        // What other devices sent while this one was not connected; their contents come through the file sync.
        MxDataTransfer.getInstance().fetchOfflineMessages();
        // Sent last, so receivers hear it only after the init calls and the fetch have returned.
        ActionBroadcastManager.getInstance().sendGlobalBroadcast(new Intent("com.mx.garralia.cloudmanager.inited"));
    }
}
