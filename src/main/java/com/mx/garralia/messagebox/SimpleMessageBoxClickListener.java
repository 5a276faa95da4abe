package com.mx.garralia.messagebox;

import android.view.View;

/**
 * Click handler that runs performAction on the box and then removes the box from its parent.
 */
final class SimpleMessageBoxClickListener implements View.OnClickListener {
    final SimpleMessageBox box;

    SimpleMessageBoxClickListener(SimpleMessageBox box) {
        super();
        this.box = box;
    }

    @Override
    public final void onClick(View view) {
        if(this.box.listener != null) {
            MessageBoxListener listener = this.box.listener;
        }

        this.box.performAction();
        this.box.detach();
    }
}
