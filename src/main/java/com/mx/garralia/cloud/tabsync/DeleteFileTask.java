/*
 * Main-thread task that removes one tab's file from the server in the tbsc app. The path comes
 * from buildServerPath using the tab's group id, and the reply goes to the syncer's shared
 * TabSyncCallback.
 */
package com.mx.garralia.cloud.tabsync;

import com.mx.garralia.cloud.CloudFileSyncManager;
import com.mx.braretro.PageGroup;
import com.mx.garralia.util.DebugLog;

final class DeleteFileTask extends TabSyncTask {
   final PageGroup tab;
   final TabSyncer syncer;

   DeleteFileTask(TabSyncer syncer, PageGroup tab) {
      this.syncer = syncer;
      this.tab = tab;
   }

   protected final void execute() {
      String path = this.syncer.buildServerPath(this.tab);
      int ret = CloudFileSyncManager.getInstance().deleteFile("tbsc", path, this.syncer.callback, this, true);
      String info = "del server file :" + path + " ret = " + ret + ",thread=" + Thread.currentThread().getName();
      DebugLog.info();
   }
}
