/*
 * Reads the vote_flag preference and, when it is nonzero, sends message 1 with the activity to
 * VoteDialogActivity.handler, to be handled 10 s later.
 */
package com.mx.garralia;

import android.app.Activity;
import android.os.Message;
import android.preference.PreferenceManager;

import com.mx.garralia.util.DebugLog;

final class VoteFlagCheckRunnable implements Runnable {
    final Activity activity;

    VoteFlagCheckRunnable(Activity paramActivity) {
        activity = paramActivity;
    }

    @Override
    public final void run() {
        int flag = PreferenceManager
                .getDefaultSharedPreferences(activity)
                .getInt("vote_flag", 0);
        String log = "start voteFlag=" + flag;
        DebugLog.log();

        // schedule the vote dialog when the flag is set
        if (flag != 0) {
            DebugLog.log();
            Message voteMsg = new Message();
            // Code 1 with an Activity in obj is what VoteHandler turns into a StartVoteRunnable.
            voteMsg.what = 1;
            voteMsg.obj = activity;
            // The 10 s delay postpones the dialog check after the activity starts.
            VoteDialogActivity.handler.sendMessageDelayed(voteMsg, 10000L);
        }
    }
}
