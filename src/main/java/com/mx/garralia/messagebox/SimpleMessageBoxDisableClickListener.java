/*
 * Click handler that disables the clicked view, runs the box's action, then detaches the box.
 */
package com.mx.garralia.messagebox;

import android.view.View;

final class SimpleMessageBoxDisableClickListener implements View.OnClickListener {
    final SimpleMessageBox box;

    SimpleMessageBoxDisableClickListener(SimpleMessageBox box) {
        super();
        this.box = box;
    }

    @Override
    public final void onClick(View view) {
        if(this.box.listener != null) {
            MessageBoxListener listener = this.box.listener;
        }

        // A disabled view receives no further clicks, so a quick second tap cannot run
        // performAction twice.
        view.setEnabled(false);
        this.box.performAction();
        this.box.detach();
    }
}
