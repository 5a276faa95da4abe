/*
 * Stand-in for the inactivity timer of the com.mining.app.zxing capture library (a ZXing camera
 * port that no registry serves): it closes nothing.
 */
package com.mining.app.zxing.b;

import android.app.Activity;

public final class g {

    public g(Activity activity) {
    }

    /** Would restart the timer after a scan. */
    public void a() {
    }

    /** Would stop the timer. */
    public void b() {
    }
}
