/*
 * Handles main-thread messages for an AddressPanel. A message with what equal to 1 builds the
 * panel's content lazily, inflating it, initialising it and announcing it in that order, and only
 * when no content view exists yet. Other codes are ignored.
 */
package com.mx.garralia.baseui;

import android.os.Handler;
import android.os.Message;

final class AddressPanelHandler extends Handler {

    final AddressPanel panel;

    AddressPanelHandler(AddressPanel addresspanel1) {
        super();
        panel = addresspanel1;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 1:
            // The null check makes repeated messages harmless: once content exists, later messages
            // do nothing.
            if (panel.contentView == null) {
                panel.inflateContent();
                panel.initContent();
                panel.onContentReady();
            }
            break;
        default:
            break;
        }
    }
}
