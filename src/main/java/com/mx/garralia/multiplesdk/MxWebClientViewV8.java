package com.mx.garralia.multiplesdk;

import com.mx.braretro.MxActivity;
import com.mx.garralia.TabListener;

/**
 * The web page of a tab (SdkProvider names this class): its WebViewClient also gives each site
 * its user agent and runs the next-page script.
 */
public class MxWebClientViewV8 extends MxWebClientView {

    public MxWebClientViewV8(MxActivity activity, TabListener listener) {
        super(activity, listener);
        mWebViewClient = new MxV8WebViewClient(this);
    }
}
