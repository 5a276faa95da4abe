/*
 * Stand-in for the camera manager of the com.mining.app.zxing capture library (a ZXing camera
 * port that no registry serves). A camera is a device: this stand-in opens none, so the screen
 * that uses it gets no preview.
 */
package com.mining.app.zxing.a;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class c {

    private static c instance;

    private c(Context context) {
    }

    /** Creates the one camera manager. */
    public static void a(Context context) {
        if (instance == null) {
            instance = new c(context);
        }
    }

    /** The camera manager made by a(Context). */
    public static c a() {
        return instance;
    }

    /** Would open the camera and show its preview on the surface; opens nothing. */
    public void a(SurfaceHolder holder) throws IOException {
    }

    /** Would close the camera; there is none open. */
    public void b() {
    }
}
