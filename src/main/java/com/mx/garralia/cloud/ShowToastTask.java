/*
 * Wraps a toast in a Runnable so that code without a looper can post it to the main thread.
 */
package com.mx.garralia.cloud;

import android.widget.Toast;

/**
 * Shows one short toast with the upload callback's context; posted to the main thread.
 */
final class ShowToastTask implements Runnable {
    final CloudUploadCallback callback;
    final String message;

    ShowToastTask(CloudUploadCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        // Uses the context held by the callback, so the toast lives as long as that context does.
        Toast.makeText(callback.context, message, Toast.LENGTH_SHORT).show();
    }
}
