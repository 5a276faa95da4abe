/*
 * Handles a tap on a row of an ExListPreference list. It stores the entry value at that position,
 * moves selectedIndex, redraws the adapter's radio buttons, shows the matching entry label as
 * summary, dismisses the dialog and finally notifies the change listener.
 */
package com.mx.garralia.preferences;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class EntryClickListener implements AdapterView.OnItemClickListener
{
    final ExListPreference preference;
    final CheckableArrayAdapter adapter;
    
    EntryClickListener(final ExListPreference preference, final CheckableArrayAdapter adapter) {
        super();
        this.preference = preference;
        this.adapter = adapter;
    }
    
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final CharSequence[] entryValues = this.preference.getEntryValues();
        Log.i("ExListPreference", "position=" + position + ";id=" + id + "value =" + entryValues[position] + ";mSelectedIndex=" + this.preference.selectedIndex);
        final String value = "" + entryValues[position];
        this.preference.setValue(value);
        // selectedIndex must change before notifyDataSetChanged so the redraw checks the new row.
        this.preference.selectedIndex = position;
        this.adapter.notifyDataSetChanged();
        this.preference.setSummary(this.preference.getEntries()[position]);
        this.preference.getDialog().dismiss();
        // The value is already saved, so this call's return value does not undo the change.
        this.preference.callChangeListener(value);
    }
}
