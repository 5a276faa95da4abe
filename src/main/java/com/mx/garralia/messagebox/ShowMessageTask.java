/*
 * Runs once after scheduleShow's delay and decides from BrowserPreferences whether to show the
 * configured message in a TopListViewMessageBox. The checks run in order: the activity is alive,
 * the version is non-empty and not yet recorded as seen, the action type is known and its target
 * is set, then canShowMessage. Any failed check logs and returns.
 */
package com.mx.garralia.messagebox;

import android.text.TextUtils;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.DebugLog;
import com.mx.braretro.MxActivity;

final class ShowMessageTask implements Runnable {
    final MessageBoxHelper helper;
    MxActivity activity;
    TopListViewMessageBox box;

    public ShowMessageTask(MessageBoxHelper helper, MxActivity activity, TopListViewMessageBox box) {
        super();
        this.helper = helper;
        this.activity = activity;
        this.box = box;
    }

    @Override
    public final void run() {
        if(this.activity != null && this.box != null && !this.activity.isFinishing()) {
            String version = BrowserPreferences.getInstance().getString("fmsg_version", "");
            if(TextUtils.isEmpty(((CharSequence)version))) {
                DebugLog.logError();
                return;
            }

            DebugLog.logInfo();
            // MessageBoxCloseListener writes key_last_fmsg_version when the box is closed or acted
            // on, so each version gets only one response.
            if(version.equals(BrowserPreferences.getInstance().getString("key_last_fmsg_version", ""))) {
                DebugLog.logInfo();
                return;
            }

            String actionType = BrowserPreferences.getInstance().getString("fmsg_action_type", "");
            String messageText = BrowserPreferences.getInstance().getString("fmsg_message_text", "");
            BrowserPreferences.getInstance().getString("fmsg_btn_text", "");
            if("action_open_url".equals(actionType)) {
                DebugLog.logInfo();
                String targetUrl = BrowserPreferences.getInstance().getString("fmsg_target_url", "");
                if(TextUtils.isEmpty(((CharSequence)targetUrl))) {
                    DebugLog.logError();
                    return;
                }

                DebugLog.logInfo();
                // The close limit is checked only after the target is known to be valid, so
                // canShowMessage can reset the count only when a box is actually about to be
                // shown.
                if(!MessageBoxHelper.canShowMessage()) {
                    DebugLog.logInfo();
                    return;
                }

                DebugLog.logInfo();
                MessageBoxHelper.showOpenUrlBox(this.box, targetUrl, messageText, this.helper.createCloseListener());
                // The show time is saved after showing; canShowMessage measures its 30-day window
                // from this value.
                BrowserPreferences.getInstance().putLong("key_last_show_msg_time", System.currentTimeMillis());
                return;
            }

            // Only action_open_url and action_open_rss_list are handled; any other type, including
            // an empty one, logs an error.
            if(!"action_open_rss_list".equals(actionType)) {
                DebugLog.logError();
                return;
            }

            DebugLog.logInfo();
            String sectionId = BrowserPreferences.getInstance().getString("fmsg_target_rsslist_sectionid", "");
            if(TextUtils.isEmpty(((CharSequence)sectionId))) {
                DebugLog.logError();
                return;
            }

            DebugLog.logInfo();
            if(!MessageBoxHelper.canShowMessage()) {
                DebugLog.logInfo();
                return;
            }

            DebugLog.logInfo();
            MessageBoxHelper.showRssListBox(this.box, messageText, sectionId, this.helper.createCloseListener());
            BrowserPreferences.getInstance().putLong("key_last_show_msg_time", System.currentTimeMillis());
            return;
        }
    }
}
