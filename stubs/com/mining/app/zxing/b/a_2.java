/*
 * Stand-in for the decode handler of the com.mining.app.zxing capture library (a ZXing camera
 * port that no registry serves). With no camera there are no preview frames, so it decodes
 * nothing and sends the screen no result.
 */
package com.mining.app.zxing.b;

import android.app.Activity;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

public final class a_2 extends Handler {

    public a_2(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
    }

    /** Stops decoding: drops the messages still waiting. */
    public void a() {
        removeCallbacksAndMessages(null);
    }
}
