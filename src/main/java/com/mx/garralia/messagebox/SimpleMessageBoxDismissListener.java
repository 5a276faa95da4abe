/*
 * Ends in the same detach as the other SimpleMessageBox click handlers; whether the box really
 * leaves the screen depends on its tag holding the parent.
 */
package com.mx.garralia.messagebox;

import android.view.View;

/**
 * Removes the box from its parent without calling performAction.
 */
final class SimpleMessageBoxDismissListener implements View.OnClickListener {
    final SimpleMessageBox box;

    SimpleMessageBoxDismissListener(SimpleMessageBox box) {
        super();
        this.box = box;
    }

    @Override
    public final void onClick(View view) {
        if(this.box.listener != null) {
            MessageBoxListener listener = this.box.listener;
        }

        this.box.detach();
    }
}
