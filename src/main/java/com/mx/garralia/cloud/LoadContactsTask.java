package com.mx.garralia.cloud;

import com.mx.braretro.MxTask;

import java.util.Collection;
import java.util.Iterator;

/**
 * Calls checkLanDevice for every stored device with a new callback each time. The device id goes in
 * as both arguments.
 */
final class LoadContactsTask extends MxTask {
   final MxCloudSendActivity activity;

   LoadContactsTask(MxCloudSendActivity activity) {
      super(8388656, false, true);
      this.activity = activity;
   }

   @Override
   protected final void execute() {
      Collection<CloudDevice> devices = ContactRepository.getInstance(this.activity).getDevices();
      Iterator<CloudDevice> iterator = devices.iterator();

      while(iterator.hasNext()) {
         CloudDevice entry = iterator.next();
         MxCloudSendActivity.LanCheckCallback callback = new MxCloudSendActivity.LanCheckCallback(this);
         MxCloudSendActivity.checkLanDevice(callback, entry.deviceId, entry.deviceId);
      }

   }
}
