package com.mx.garralia.messagebox;

import android.view.View;

/**
 * Runs access$1800, reports onDismissed, then drops the listener so later clicks report nothing.
 */
final class TopListViewCloseClickListener implements View.OnClickListener {
    final TopListViewMessageBox box;

    TopListViewCloseClickListener(TopListViewMessageBox box) {
        super();
        this.box = box;
    }

    @Override
    public final void onClick(View view) {
        TopListViewMessageBox.access$1800(this.box);
        if(this.box.listener != null) {
            this.box.listener.onDismissed();
        }

        this.box.clearListener();
    }
}
