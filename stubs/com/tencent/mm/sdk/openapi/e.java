/*
 * Stand-in for the WeChat SDK's api factory (the SDK is not served by any registry): the one
 * member the app calls. There is no WeChat app here, so the api it makes reaches nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class e {

    private e() {
    }

    /** Makes the api for the given app id. */
    public static b b(Context context, String appId) {
        // The context is ignored here.
        return new b(appId);
    }
}
