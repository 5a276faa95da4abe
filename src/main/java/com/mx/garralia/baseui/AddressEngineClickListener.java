/*
 * A tap on the address bar's icon asks the panel to list the search engines as a dropdown under
 * that icon.
 */
package com.mx.garralia.baseui;

import android.view.View;

/**
 * The icon opens the list of search engines.
 */
final class AddressEngineClickListener implements View.OnClickListener {
    final AddressPanel panel;

    AddressEngineClickListener(AddressPanel owner) {
        panel = owner;
    }

    @Override
    public final void onClick(View v) {
        panel.showEngineMenu(v);
    }
}
