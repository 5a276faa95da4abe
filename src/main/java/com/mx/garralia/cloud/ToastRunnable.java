package com.mx.garralia.cloud;

import android.widget.Toast;

/**
 * Shows one fixed short toast using the download callback's context.
 */
final class ToastRunnable implements Runnable {
   final int messageResId = 2131165623;

   final CloudDownloadCallback callback;

   ToastRunnable(CloudDownloadCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void run() {
      Toast.makeText(this.callback.context, this.messageResId, 0).show();
   }
}
