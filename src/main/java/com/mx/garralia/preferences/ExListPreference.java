/*
 * onCreateDialogView builds a vertical layout with a ListView above a cancel button, setting
 * selectedIndex from the stored value first. onPrepareDialogBuilder leaves the dialog without
 * buttons or items, and onDialogClosed does nothing. Storing a choice is left to the row listener,
 * which reaches the change listener through the widened callChangeListener.
 */
package com.mx.garralia.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list preference whose dialog is a list of rows with a radio button (CheckableArrayAdapter)
 * and a cancel button: a tapped row is stored and shown as the summary at once
 * (EntryClickListener); cancel closes the dialog and keeps the value (DismissClickListener).
 */
public class ExListPreference extends android.preference.ListPreference {

    /** The row checked in the dialog: the one of the stored value. */
    int selectedIndex = -1;

    public ExListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExListPreference(Context context) {
        super(context);
    }

    /**
     * The list and the cancel button replace the dialog's own single-choice list and buttons.
     */
    @Override
    protected View onCreateDialogView() {
        // -1 when the value is null or matches no entry value, so no row is checked.
        selectedIndex = findIndexOfValue(getValue());
        Context context = getContext();
        CheckableArrayAdapter adapter = new CheckableArrayAdapter(this, context, getEntries());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new EntryClickListener(this, adapter));
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new DismissClickListener(this));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the list only the space the cancel button leaves, so the
        // button stays visible under a long list.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Not calling super keeps ListPreference from adding its single-choice items, and null
        // text with a null listener leaves the dialog without buttons.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
    }

    /** The value is stored by the row's click, not when the dialog closes. */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
    }

    /** Open to EntryClickListener, which hands it the tapped value. */
    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }
}
