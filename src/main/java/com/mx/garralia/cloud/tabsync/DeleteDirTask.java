/*
 * Main-thread task that deletes this device's whole tab-sync folder on the server, at
 * /deviceId/appHash in the tbsc app. A DeleteDirCallback carries syncCurrent through to the
 * broadcast sent when the delete finishes. ret is only the immediate return value of deleteDir.
 */
package com.mx.garralia.cloud.tabsync;

import com.mx.garralia.cloud.CloudFileSyncManager;
import com.mx.garralia.util.DebugLog;

final class DeleteDirTask extends TabSyncTask {
   final TabSyncer syncer;
   final boolean syncCurrent;

   DeleteDirTask(TabSyncer syncer, boolean syncCurrent) {
      this.syncer = syncer;
      this.syncCurrent = syncCurrent;
   }

   protected final void execute() {
      String path = "/" + this.syncer.deviceId + "/" + this.syncer.appHash;
      TabSyncer.DeleteDirCallback callback = new TabSyncer.DeleteDirCallback(this);
      int ret = CloudFileSyncManager.getInstance().deleteDir("tbsc", path, callback, this);
      String info = "del server dir :" + path + " ret = " + ret + ",syncCurrent = " + this.syncCurrent + ",thread=" + Thread.currentThread().getName();
      DebugLog.info();
   }
}
