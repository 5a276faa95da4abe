package com.mx.garralia.cloud;

/**
 * Carries one device id and flag into deviceAdapter.updateDeviceState.
 */
final class ListUpdateRunnable implements Runnable {
   final boolean flag;
   final MxCloudSendActivity$3$1 callback;
   final String value;

   ListUpdateRunnable(MxCloudSendActivity$3$1 callback, String value, boolean flag) {
      this.callback = callback;
      this.value = value;
      this.flag = flag;
   }

   @Override
   public final void run() {
      this.callback.task.activity.deviceAdapter.updateDeviceState(this.value, this.flag);
   }
}
