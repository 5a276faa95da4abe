/*
 * Marks the browser as voted by storing status 1 under browser_is_voted, then reports it by
 * putting the status into VOTE_STATUS_URL's %status% placeholder and requesting that URL.
 */
package com.mx.garralia;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.HttpClient3;
import com.mx.garralia.util.DebugLog;

final class VoteStatusRunnable implements Runnable {
    final int status;

    final VoteDialogActivity activity;

    VoteStatusRunnable(VoteDialogActivity paramVoteDialogActivity) {
        activity = paramVoteDialogActivity;
        status = 1;
    }

    @Override
    public final void run() {
        // The preference is written before the request, so it stays set even when the request
        // fails.
        BrowserPreferences.getInstance().putInt("browser_is_voted",
                status);
        try {
            // replaceAll reads its first argument as a regex; %status% has no special characters,
            // so it matches literally.
            String url = AppConfig.VOTE_STATUS_URL.replaceAll("%status%",
                    String.valueOf(status)); // 更新投票状态
            String log = "changeVoteStatus url=" + url;
            DebugLog.log();
            (new HttpClient3()).execute(url, 3);
        } catch (Exception e) {
            // Failures are only printed, so the status report is not retried.
            e.printStackTrace();
        }
    }
}
