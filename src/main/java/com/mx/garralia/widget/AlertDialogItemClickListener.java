/*
 * Handles a tap on a row in a list dialog built by MxAlertDialog.Builder. It flips the checked
 * state of the row's CheckedTextView, if the row has one, and then passes the dialog and the
 * tapped position to the click listener held in the builder's list configuration.
 */
package com.mx.garralia.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.mx.garralia.R;

final class AlertDialogItemClickListener implements AdapterView.OnItemClickListener {

	final MxAlertDialog.Builder builder;
	final Dialog dialog;

	AlertDialogItemClickListener(MxAlertDialog.Builder builder, Dialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		com.tencent.mm.sdk.platformtools.c.b("test_check", "onItemClick————position:" + position);
		// The tapped row's own view holds its checkbox, whatever the scroll position of the list.
		View childView = view.findViewById(
				R.id.list_item_checkbox);

		// instanceof is false for null, so a row with no view under that id, or with a view of
		// another type, skips the toggle but still reports the click.
		if (childView instanceof CheckedTextView) {
			CheckedTextView checkView = (CheckedTextView) childView;
			if (checkView != null) {
				if (checkView.isChecked()) {
					checkView.setChecked(false);
				} else {
					checkView.setChecked(true);
				}
			}
		}
		// The listener runs after the toggle, so it sees the row's new checked state. For example,
		// tapping the third row passes position 2.
		builder.listConfig.getClickListener().onClick(dialog, position);

	}

}
