package com.mx.garralia.cloud;

import android.content.Context;

import com.mx.braretro.MxTask;
import com.mx.garralia.util.DebugLog;

/**
 * Wraps a call to MxCloudSendActivity.initDevice as an MxTask. The log records which thread ran it.
 */
final class InitDeviceTask extends MxTask {
   final Context context;
   final String name;

   InitDeviceTask(Context context, String name) {
      super(8388651);
      this.context = context;
      this.name = name;
   }

   @Override
   protected final void execute() {
      String startLog = "init Device task starts,thread=" + Thread.currentThread().getName();
      DebugLog.info();
      MxCloudSendActivity.initDevice(this.context, this.name);
   }
}
