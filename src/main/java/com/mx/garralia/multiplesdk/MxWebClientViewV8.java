/*
 * Extends MxWebClientView in two ways. After the base constructor has run, it swaps in an
 * MxV8WebViewClient bound to this view. Each time the view becomes active, it creates a
 * NextPageUrlListener for it.
 */
package com.mx.garralia.multiplesdk;

import com.mx.braretro.MxActivity;
import com.mx.garralia.TabListener;

/**
 * The web page of a tab (SdkProvider names this class): its WebViewClient also gives each site
 * its user agent and runs the next-page script.
 */
public class MxWebClientViewV8 extends MxWebClientView {

    /** The next page of the page shown, as the next-page script found it. */
    String nextPageUrl = null;

    public MxWebClientViewV8(MxActivity activity, TabListener listener) {
        super(activity, listener);
        mWebViewClient = new MxV8WebViewClient(this);
    }

    /**
     * The next-page script reports to the page in front.
     */
    @Override
    public void onActive() {
        super.onActive();
        new NextPageUrlListener(this);
    }
}
