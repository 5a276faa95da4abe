/*
 * On each referrer broadcast it reads the referrer extra, which is null when the extra is absent,
 * and starts one InstallReportTask with the receiver and that value.
 */
package com.mx.garralia.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mx.garralia.util.DebugLog;

/**
 * Receives the store's install-campaign broadcast (com.android.vending.INSTALL_REFERRER) and sends
 * one install report with its "referrer" through InstallReportTask.
 */
public final class PlayCampaignReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        String message = "install referrer = " + referrer;
        DebugLog.info();
        // execute returns at once, so onReceive ends without waiting for the report.
        new InstallReportTask(this, referrer).execute();
    }
}
