package com.mx.garralia.messagebox;

import android.view.View;

/**
 * Runs performAction, reports onDismissed, then drops the listener so later clicks report nothing.
 */
final class TopListViewCloseClickListener implements View.OnClickListener {
    final TopListViewMessageBox box;

    TopListViewCloseClickListener(TopListViewMessageBox box) {
        super();
        this.box = box;
    }

    @Override
    public final void onClick(View view) {
        this.box.performAction();
        if(this.box.listener != null) {
            this.box.listener.onDismissed();
        }

        this.box.clearListener();
    }
}
