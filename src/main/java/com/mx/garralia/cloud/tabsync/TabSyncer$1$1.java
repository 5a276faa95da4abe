package com.mx.garralia.cloud.tabsync;

import com.mx.garralia.util.DebugLog;

class TabSyncer$1$1 extends TabSyncCallback {
   final PutDataTask task;

   TabSyncer$1$1(PutDataTask task) {
      this.task = task;
   }

   /**
    * Adds a debug log of the put result with the task's content and the current thread, then
    * defers to the base handler.
    */
   public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outData, int outDataLen) {
      String info = "put_data_nonblcok callback err=" + err + ",content=" + this.task.content + ",path=" + path + ",thread=" + Thread.currentThread().getName();
      DebugLog.debug();
      return super.on_return(user_id, app_name, path, err, userdata, outData, outDataLen);
   }
}
