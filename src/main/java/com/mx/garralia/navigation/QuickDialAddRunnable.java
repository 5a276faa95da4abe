package com.mx.garralia.navigation;

import android.os.Message;
import com.mx.garralia.statistics.AnalyticsTracker;

final class QuickDialAddRunnable implements Runnable {
    final QuickDialAddManuallyFragment fragment;
    final String title;
    final String url;

    QuickDialAddRunnable(final QuickDialAddManuallyFragment fragment, final String title, final String url) {
        this.fragment = fragment;
        this.title = title;
        this.url = url;
    }

    @Override
    public final void run() {
        // A result of -2 means the entry already exists. A result of -1 tracks nothing and sends a
        // message with code 0, which the handler treats as a success.
        final long addQuickDial = QuickDialDao.addQuickDial(title, url);
        final Message message = new Message();
        if (-2L == addQuickDial) {
            message.what = 1;
            AnalyticsTracker.getInstance().trackButtonPress("QuickDialAddManuallyFragment_exist_" + title);
        } else if (-1L != addQuickDial) {
            message.what = 0;
            AnalyticsTracker.getInstance().trackButtonPress("QuickDialAddManuallyFragment_add_" + title);
            QuickDialManager.getInstance();
            QuickDialManager.markModified();
        }
        // The result goes back through the fragment's handler so the toast and finish run on the
        // handler's thread.
        fragment.handler.sendMessage(message);
    }
}
