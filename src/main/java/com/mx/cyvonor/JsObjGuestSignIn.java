package com.mx.cyvonor;

import com.mx.garralia.AppConfig;
import com.mx.garralia.preferences.BrowserPreferences;

public class JsObjGuestSignIn implements JsInterface.JsObject {
    public String signin() {
        return "true";
    }

    public String getPostUrl() {
        BrowserPreferences pref = BrowserPreferences.getInstance();
        final String userSignUrl = pref.getString("sign.url", "");
        return AppConfig.getInstance().buildUrl(userSignUrl);
    }

    @Override
    public String getObjectName() {
        return "guest";
    }
}
