/*
 * Receives MSG_PHOTO_DECODED from DecodePhotoRunnable and ignores every other message code.
 */
package com.mx.garralia;

import android.os.Handler;
import android.os.Message;

/**
 * The QR screen's handler: when a picked photo has been decoded, it closes the wait dialog and
 * shows or opens the result.
 */
final class HomeTaskManager extends Handler {

    /** obj: the decoded text, or null when the photo held no code. */
    static final int MSG_PHOTO_DECODED = 1;

    private final MxQRcodeCaptureActivity activity;

    HomeTaskManager(MxQRcodeCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_PHOTO_DECODED) {
            // The wait dialog is dismissed before handleResult runs, and handleResult also
            // receives null when no code was found.
            activity.progressDialog.dismiss();
            activity.handleResult((String) msg.obj);
        }
    }
}
