/*
 * Decodes the file at activity.photoPath and posts the text to activity.uiHandler as
 * MSG_PHOTO_DECODED, so HomeTaskManager handles the result on that handler's thread.
 */
package com.mx.garralia;

import com.google.zxing.Result;

/**
 * Decodes the photo picked from the gallery and hands the text it holds (null when no code was
 * found) to the QR screen's handler.
 */
final class DecodePhotoRunnable implements Runnable {

    private final MxQRcodeCaptureActivity activity;

    DecodePhotoRunnable(MxQRcodeCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Result result = activity.decodeImagePath(activity.photoPath);
        String text = result == null ? null : result.getText();
        activity.uiHandler.obtainMessage(HomeTaskManager.MSG_PHOTO_DECODED, text).sendToTarget();
    }
}
