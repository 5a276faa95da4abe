package com.mx.garralia.cloud.tabsync;

import com.mx.braretro.MxTask;

/**
 * Base for tab sync jobs posted to the main thread handler; subclasses put their work in execute.
 */
class TabSyncTask extends MxTask {
   public TabSyncTask() {
      super(8388647);
   }

   public final boolean isEnabled() {
      return false;
   }

   protected void execute() {
   }
}
