/*
 * Receives TipToastManager's delayed messages: MSG_SHOW_TOAST shows the Toast carried in obj
 * again, and MSG_RESET_FLAG clears toastShowing so showTip accepts a new tip.
 */
package com.mx.garralia;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler {
    final TipToastManager manager;

    ToastHandler(TipToastManager paramTipToastManager) {
        super();
        manager = paramTipToastManager;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == TipToastManager.MSG_SHOW_TOAST) {
            ((Toast) msg.obj).show();
        } else if (msg.what == TipToastManager.MSG_RESET_FLAG) {
            manager.toastShowing = false;
        }
    }
}
