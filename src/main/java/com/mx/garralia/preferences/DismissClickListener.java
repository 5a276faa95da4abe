/*
 * Click handler that dismisses the dialog of its ExListPreference, whichever view was clicked.
 */
package com.mx.garralia.preferences;

import android.view.View;

final class DismissClickListener implements View.OnClickListener
{
    final ExListPreference preference;
    
    DismissClickListener(final ExListPreference preference) {
        super();
        this.preference = preference;
    }
    
    public final void onClick(final View view) {
        this.preference.getDialog().dismiss();
    }
}
