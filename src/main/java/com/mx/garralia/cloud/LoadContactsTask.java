package com.mx.garralia.cloud;

import com.mx.braretro.MxTask;

import java.util.Collection;
import java.util.Iterator;

/**
 * Calls access$5100 for every stored device with a new callback each time. The device id goes in
 * as both arguments.
 */
final class LoadContactsTask extends MxTask {
   final MxCloudSendActivity activity;

   LoadContactsTask(MxCloudSendActivity activity) {
      super(8388656, false, true);
      this.activity = activity;
   }

   @Override
   protected final void execute2() {
      Collection<ContactEntry> devices = ContactRepository.getInstance(this.activity).getDevices();
      Iterator<ContactEntry> iterator = devices.iterator();

      while(iterator.hasNext()) {
         ContactEntry entry = iterator.next();
         MxCloudSendActivity$3$1 callback = new MxCloudSendActivity$3$1(this);
         MxCloudSendActivity.access$5100(callback, entry.deviceId, entry.deviceId);
      }

   }
}
