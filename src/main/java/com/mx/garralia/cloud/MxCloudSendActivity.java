package com.mx.garralia.cloud;

import android.app.Activity;

/**
 * The screen that sends a page or file to the user's other devices and to friends. It holds only
 * what the rest of the browser calls on it so far.
 */
public class MxCloudSendActivity extends Activity {

    /**
     * Called on logout to drop what the screen keeps for the signed-out account. The screen keeps
     * nothing across instances yet, so there is nothing to drop.
     */
    public static void reset() {
    }
}
