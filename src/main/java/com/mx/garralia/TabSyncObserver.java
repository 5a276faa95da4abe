/*
 * MxTask that deletes the tab-sync server directory and resumes cloud transfers for the activity.
 * It does so only when CloudDiskTransfer reports ready; otherwise execute does nothing.
 */
package com.mx.garralia;

import android.os.Handler;

import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.braretro.MxTask;
import com.mx.garralia.util.DebugLog;

final class TabSyncObserver extends MxTask {

    final NotifyRunnable owner;
    
    TabSyncObserver(NotifyRunnable r, Handler h) {
        super(h, 8388648);
        owner = r;
    }

    /* (not Java doc)
     * @see com.mx.braretro.MxTask#execute()
     */
    @Override
    protected final void execute() {
        if(CloudDiskTransfer.getInstance().isReady()) {
            DebugLog.debug();
            TabSyncer.getInstance().deleteServerDir(true);
            // The activity is reached through the NotifyRunnable that created this task.
            CloudTransferHelper.autoResumeTasks(owner.activity, true);
        }
    }

}
