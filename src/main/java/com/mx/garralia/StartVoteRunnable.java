/*
 * Posted by VoteHandler through MainThreadHandler, it opens VoteDialogActivity from the given
 * activity, but only when VoteDialogActivity.shouldShowVoteDialog allows it.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.Intent;

final class StartVoteRunnable implements Runnable {
    final VoteHandler handler;

    final Activity activity;

    StartVoteRunnable(VoteHandler paramVoteHandler,
            Activity paramActivity) {
        handler = paramVoteHandler;
        activity = paramActivity;
    }

    @Override
    public final void run() {
        if (VoteDialogActivity.shouldShowVoteDialog(activity)) {
            Intent intent = new Intent(activity, VoteDialogActivity.class);
            // NEW_TASK lets the dialog activity start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
