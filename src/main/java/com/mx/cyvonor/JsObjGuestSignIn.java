/*
 * Script bridge object named "guest". Its signin always answers "true", and its getPostUrl builds
 * a URL from the stored sign.url preference.
 */
package com.mx.cyvonor;

import android.webkit.JavascriptInterface;

import com.mx.garralia.AppConfig;
import com.mx.garralia.preferences.BrowserPreferences;

public class JsObjGuestSignIn implements JsInterface.JsObject {
    @JavascriptInterface
    public String signin() {
        return "true";
    }

    @JavascriptInterface
    public String getPostUrl() {
        BrowserPreferences pref = BrowserPreferences.getInstance();
        // An unset preference passes an empty string to buildUrl.
        final String userSignUrl = pref.getString("sign.url", "");
        return AppConfig.getInstance().buildUrl(userSignUrl);
    }

    @Override
    public String getObjectName() {
        return "guest";
    }
}
