/*
 * Turns a notice's button press into a start of the browser screen, reading the action and address
 * from the notice Intent kept since construction.
 */
package com.mx.garralia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;


/**
 * The button of a notice broadcast with a "pending_action" (FeedbackCheckTask's new replies):
 * starts the browser screen with that action and the notice's "url" as its data, so it opens the page
 * (com.mx.garralia.OPEN_IN_NEW: in a new tab).
 */
final class PendingActionListener implements DialogInterface.OnClickListener {
    final Intent notice;

    PendingActionListener(Intent notice) {
        this.notice = notice;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // As a page's own links open: the action and address go to the browser screen.
        Intent intent = new Intent(notice.getStringExtra("pending_action"), Uri.parse(notice.getStringExtra("url")));
        // The dialog must be a Dialog, as its Context both names the target package and starts the
        // activity.
        Context context = ((Dialog) dialog).getContext();
        intent.setClassName(context, MxBrowserActivity.class.getName());
        context.startActivity(intent);
        // The notice closes only after the browser screen has been asked to start.
        dialog.dismiss();
    }
}
