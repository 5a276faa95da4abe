/*
 * Chosen for any URL that starts with "data:"; otherwise it loads as MxWebClientViewV8 does.
 */
package com.mx.garralia.clientviews;

import com.mx.braretro.MxActivity;
import com.mx.garralia.TabListener;
import com.mx.garralia.multiplesdk.MxWebClientViewV8;

/**
 * A page given whole in a data: URL.
 */
public class MxDataWebClientView extends MxWebClientViewV8 {

    public MxDataWebClientView(MxActivity activity, TabListener listener) {
        super(activity, listener);
    }

    @Override
    public boolean shouldHandleUrl(CharSequence url) {
        // The match is case sensitive, so "DATA:" is not taken.
        return url.toString().startsWith("data:");
    }
}
