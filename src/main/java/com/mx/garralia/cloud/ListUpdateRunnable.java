/*
 * Applies one device's selected state to the device list of the activity, which it reaches through
 * callback.task.
 */
package com.mx.garralia.cloud;

/**
 * Carries one device id and flag into deviceAdapter.setDeviceSelected.
 */
final class ListUpdateRunnable implements Runnable {
   /**
    * The selected state passed to setDeviceSelected.
    */
   final boolean flag;
   final MxCloudSendActivity.LanCheckCallback callback;
   /**
    * The device id whose row is updated.
    */
   final String value;

   ListUpdateRunnable(MxCloudSendActivity.LanCheckCallback callback, String value, boolean flag) {
      this.callback = callback;
      this.value = value;
      this.flag = flag;
   }

   @Override
   public final void run() {
      this.callback.task.activity.deviceAdapter.setDeviceSelected(this.value, this.flag);
   }
}
