package com.mx.garralia.clientviews;

import android.webkit.WebSettings;

import com.mx.braretro.MxActivity;
import com.mx.garralia.TabListener;
import com.mx.garralia.multiplesdk.MxWebClientViewV8;

/**
 * A page from a file: or content: URL; its WebView may read files and content providers.
 */
public class MxLocalWebClientView extends MxWebClientViewV8 {

    public MxLocalWebClientView(MxActivity activity, TabListener listener) {
        super(activity, listener);
    }

    @Override
    protected void doLoadUrl(String url) {
        // If mWv is still null, the settings are left alone and the load goes ahead.
        if (mWv != null) {
            WebSettings settings = mWv.getSettings();
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
        }
        super.doLoadUrl(url);
    }

    @Override
    public boolean shouldHandleUrl(CharSequence url) {
        String address = url.toString();
        return address.startsWith("file://") || address.startsWith("content://");
    }
}
