/*
 * Clears the send activity's contact input and skips the step when that field is null.
 * SeparatorInputWatcher posts it after a recipient is added.
 */
package com.mx.garralia.cloud;

final class ClearInputRunnable implements Runnable {
   final SeparatorInputWatcher watcher;

   ClearInputRunnable(SeparatorInputWatcher watcher) {
      this.watcher = watcher;
   }

   @Override
   public final void run() {
      if(this.watcher.activity.contactInput != null) {
         this.watcher.activity.contactInput.setText((CharSequence)null);
      }

   }
}
