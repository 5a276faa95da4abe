/*
 * Watches edits to the address editor. After each change it tells the panel about the new text,
 * refreshes the suggestion view, resets the icon and suggestion state when the text is empty,
 * stores the text as the panel's input, and then notifies the editor.
 */
package com.mx.garralia.baseui;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.util.DebugLog;

final class AddressTextWatcher implements TextWatcher {
	final AddressPanel panel;
	final AutoCompleteTextEditor editor;

	AddressTextWatcher(AddressPanel owner, AutoCompleteTextEditor input) {
		this.panel = owner;
		editor = input;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		panel.onTextEdited(s);
		String msg = "after:" + s;
		DebugLog.verbose();
		panel.refreshSuggestionView();

		// When the field is cleared, the icon view is shown with no bitmap and emptyInput is set;
		// this watcher only ever sets it to true.
		if (s.length() == 0) {
			panel.iconView.setVisibility(View.VISIBLE);
			panel.setIcon((Bitmap)null);
			panel.clearSuggestionState();
			panel.emptyInput = true;
		}
		panel.setInputText(s);
		editor.onTextUpdated();
	}

}
