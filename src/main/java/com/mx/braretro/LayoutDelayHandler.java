/*
 * Handler that sets relayoutAllowed on its layout when a message with what equal to 3 arrives.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.util.DebugLog;

final class LayoutDelayHandler extends Handler {
    LayoutDelayHandler(BrowserFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 3:
            DebugLog.debug();
            layout.relayoutAllowed = true;
            // Drops any further queued messages with what 3, since one delivery has already set
            // the flag.
            removeMessages(3);
            break;
        }
    }

    final BrowserFrameLayout layout;
}
