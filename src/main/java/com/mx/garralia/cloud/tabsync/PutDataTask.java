/*
 * Main-thread task that uploads one tab's JSON to the server in the tbsc app and overwrites any
 * file already at that path. content is the text form, kept for logging; data holds the bytes that
 * are sent. A PutDataCallback receives the outcome.
 */
package com.mx.garralia.cloud.tabsync;

import com.mx.garralia.cloud.CloudFileSyncManager;
import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.util.DebugLog;

final class PutDataTask extends TabSyncTask {
   final String content;
   final byte[] data;
   final String path;
   final TabSyncer syncer;

   PutDataTask(TabSyncer syncer, String content, String path, byte[] data) {
      this.syncer = syncer;
      this.content = content;
      this.path = path;
      this.data = data;
   }

   protected final void execute() {
      TabSyncer.PutDataCallback callback = new TabSyncer.PutDataCallback(this);
      // The length passed is the whole byte array, so all of data is written.
      int ret = CloudFileSyncManager.getInstance().putData("tbsc", this.path, FileSync.PUT_MODE.OVERWRITE, this.data, this.data.length, callback, this, callback, this, true);
      String info = "put_data_nonblcok:" + ret + ",content=" + this.content + ",thread=" + Thread.currentThread().getName();
      DebugLog.info();
   }
}
