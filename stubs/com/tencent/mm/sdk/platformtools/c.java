/*
 * Stand-in for the WeChat SDK's log helper (the SDK is not served by any registry): the one
 * member the app calls, writing to android.util.Log.
 */
package com.tencent.mm.sdk.platformtools;

import android.util.Log;

public final class c {

    private c() {
    }

    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
