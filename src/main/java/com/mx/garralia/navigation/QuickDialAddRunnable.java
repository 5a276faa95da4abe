package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.os.Message;
import com.mx.garralia.statistics.AnalyticsTracker;
import com.mx.garralia.util.MiscUtils;

final class QuickDialAddRunnable implements Runnable {
    final QuickDialAddManuallyFragment fragment;
    final String title;
    final String url;
    final long editId;
    final String editUrl;

    /**
     * editId is the _id of the quick dial to change and editUrl the address it had; an editId of -1
     * adds a new quick dial instead.
     */
    QuickDialAddRunnable(final QuickDialAddManuallyFragment fragment, final String title, final String url,
            final long editId, final String editUrl) {
        this.fragment = fragment;
        this.title = title;
        this.url = url;
        this.editId = editId;
        this.editUrl = editUrl;
    }

    @Override
    public final void run() {
        if (editId >= 0) {
            update();
            return;
        }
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

    /**
     * Changes the row in place, keeping its position. Message 2 means it was saved; 1 means another
     * quick dial already has the new address. Title and address are stored trimmed and escaped, as
     * QuickDialDao.insertQuickDial stores them. The row is marked user_modified so that a sync with
     * the server's defaults keeps the title; a new address drops the old site's icon, which the icon
     * refresh then fetches again for the new one.
     */
    private void update() {
        final Message message = new Message();
        if (!url.equals(editUrl) && QuickDialDao.containsUrl(url)) {
            message.what = 1;
        } else {
            final ContentValues values = new ContentValues();
            values.put("title", MiscUtils.escapeSql(title.trim()));
            values.put("url", MiscUtils.escapeSql(url.trim()));
            values.put("user_modified", 1);
            if (!url.equals(editUrl)) {
                values.putNull("icon");
                values.putNull("icon_url");
            }
            QuickDialDao.updateById(values, editId);
            message.what = 2;
            AnalyticsTracker.getInstance().trackButtonPress("QuickDialAddManuallyFragment_edit_" + title);
            QuickDialManager.getInstance();
            QuickDialManager.markModified();
        }
        fragment.handler.sendMessage(message);
    }
}
