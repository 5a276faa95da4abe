/*
 * Runnable that shows the download-failed toast using the context held by a CloudDownloadCallback.
 */
package com.mx.garralia.cloud;

import android.widget.Toast;

import com.mx.garralia.R;

final class ToastRunnable implements Runnable {
   final int messageResId = R.string.cloud_download_failed;

   final CloudDownloadCallback callback;

   ToastRunnable(CloudDownloadCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void run() {
      // A short toast with a fixed message; the callback supplies only the context.
      Toast.makeText(this.callback.context, this.messageResId, Toast.LENGTH_SHORT).show();
   }
}
