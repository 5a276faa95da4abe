/*
 * Closes a TopListViewMessageBox without its action: it reports onClosed, then drops the callback.
 */
package com.mx.garralia.messagebox;

import android.view.View;

final class TopListViewDismissListener implements View.OnClickListener {
    final TopListViewMessageBox box;

    TopListViewDismissListener(TopListViewMessageBox box) {
        super();
        this.box = box;
    }

    @Override
    public final void onClick(View view) {
        if(this.box.listener != null) {
            this.box.listener.onClosed();
        }

        // Clearing the callback makes a second click report nothing, so one close counts only
        // once.
        this.box.clearListener();
    }
}
