/*
 * Stand-in for the WeChat SDK's api object (the SDK is not served by any registry): the members
 * the app calls. No WeChat app is installed here: registering and sending report failure and
 * the supported API level is 0.
 */
package com.tencent.mm.sdk.openapi;

import android.util.Log;

public class b {

    private static final String TAG = "WeChatStandIn";

    private final String appId;

    b(String appId) {
        this.appId = appId;
    }

    /** Registers the app with WeChat. */
    public boolean a(String appId) {
        // Always false here, even with WeChat installed.
        Log.d(TAG, "register " + appId + ": WeChat is not installed");
        return false;
    }

    /** Releases the api. */
    public void a() {
    }

    /** Sends a request to WeChat. */
    public boolean a(d request) {
        // Always false; nothing is sent.
        Log.d(TAG, "send " + request.a + " for " + appId + ": WeChat is not installed");
        return false;
    }

    /** The API level the installed WeChat supports; 0 when there is none. */
    public int b() {
        // Fixed at 0.
        return 0;
    }
}
