/*
 * Records in preferences how the user left a message box, so that ShowMessageTask and
 * canShowMessage can later decide whether to show one again.
 */
package com.mx.garralia.messagebox;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.DebugLog;

final class MessageBoxCloseListener implements MessageBoxCloseCallback {
    final MessageBoxHelper helper;

    MessageBoxCloseListener(MessageBoxHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public final void onDismissed() {
        BrowserPreferences.getInstance().putInt("key_click_close_btn_times", 0);
        String version = BrowserPreferences.getInstance().getString("fmsg_version", "");
        // Storing the current fmsg_version marks it as seen. ShowMessageTask skips any version
        // equal to this one, whichever way the box ended.
        BrowserPreferences.getInstance().putString("key_last_fmsg_version", version);
        DebugLog.logInfo();
    }

    @Override
    public final void onClosed() {
        // Each close adds one; for example, 2 becomes 3, which makes canShowMessage refuse until
        // its 30-day window passes.
        int closeTimes = BrowserPreferences.getInstance().getInt("key_click_close_btn_times", 0) + 1;
        BrowserPreferences.getInstance().putInt("key_click_close_btn_times", closeTimes);
        String version = BrowserPreferences.getInstance().getString("fmsg_version", "");
        BrowserPreferences.getInstance().putString("key_last_fmsg_version", version);
        DebugLog.logInfo();
    }
}
