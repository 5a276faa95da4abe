/*
 * On message 256, moves the screen's scroll to the position in arg1, relative to its current
 * screen. Other messages are ignored.
 */
package com.mx.garralia.widget;

import android.os.Handler;
import android.os.Message;

final class SlidableScreenHandler extends Handler {
    final SlidableScreen screen;

    SlidableScreenHandler(SlidableScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 256:
            // Discards any other pending 256 messages, so a queue of position updates collapses
            // into this one.
            removeMessages(256);
            int position = message.arg1;
            screen.updateScrollPosition(position, screen.currentScreen);
            return;
		default:
			break;
        }
    }
}
