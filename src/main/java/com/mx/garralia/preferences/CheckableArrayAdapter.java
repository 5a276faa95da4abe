/*
 * Adapts an array of entries into rows of the checkable_list_item layout, where ArrayAdapter fills
 * the text and getView checks the row's radio button only when its position equals the owning
 * ExListPreference's selectedIndex.
 */
package com.mx.garralia.preferences;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import com.mx.garralia.R;

final class CheckableArrayAdapter extends ArrayAdapter
{
    final ExListPreference preference;
    
    public CheckableArrayAdapter(final ExListPreference preference, final Context context, final Object[] objects) {
        super(context, R.layout.checkable_list_item, R.id.checkable_item_text, objects);
        this.preference = preference;
    }
    
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        final RadioButton radioButton = (RadioButton)view.findViewById(R.id.checkable_item_radio);
        // Both branches set the state, because a recycled convertView may still carry the check
        // from another row.
        if (this.preference.selectedIndex == position) {
            radioButton.setChecked(true);
        }
        else {
            radioButton.setChecked(false);
        }
        return view;
    }
}
