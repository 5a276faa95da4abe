/*
 * Thread that reads push-notification extras from an intent and reports a click to PushStatistics.
 * Only the source "ad" is reported, first as a pop-push click and then as a push click with the
 * action "open"; any other source reports nothing.
 */
package com.mx.garralia;

import android.content.Intent;

import com.mx.garralia.statistics.PushStatistics;

final class NotifyIntentThread extends Thread {
    
    final MxBrowserActivity activity;
    final Intent intent;
    
    NotifyIntentThread(MxBrowserActivity activity, Intent intent) {
        super();
        this.activity = activity;
        this.intent = intent;
    }

    /* (not Java doc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        String msgId = intent.getStringExtra("msgId");
        String id = intent.getStringExtra("id");
        String source = intent.getStringExtra("source");
        intent.getStringExtra("extra");
        boolean isActiveUser = intent.getBooleanExtra("active_user", false);
        // Without the extras, notify_time is -1 and active_user is false.
        long issueTime = intent.getLongExtra("notify_time", -1);
        // The literal is on the left, so a missing source matches nothing instead of throwing.
        if("ad".equals(source)) {
        	activity.getApplicationContext();
        	PushStatistics.getInstance().reportPopPush("clk", id);
        	activity.getApplicationContext();
			PushStatistics.getInstance().reportPushClick(msgId, id, "open", isActiveUser, "ad", null, issueTime);
        } else {
        	if("rss_push".equals(source)) {
        	}
        }
    }
}
