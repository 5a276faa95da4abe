/*
 * Click handler for the go button: it closes the suggestion dropdown, then acts on the panel's
 * actionMode, where 0 submits the query and 1 and 2 call the callback's tab and menu actions.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.AutoCompleteTextEditor;

final class AddressGoClickListener implements View.OnClickListener {
	final AddressPanel panel;

	AddressGoClickListener(AddressPanel owner) {
		panel = owner;
	}

	@Override
	public final void onClick(View v) {
		final AutoCompleteTextEditor editor = (AutoCompleteTextEditor) panel.inputWrapper.getEditor();
		editor.dismissDropDown();
		final AddressPanelCallback callback = panel.getCallback();
		// The dropdown is already closed at this point, but with no callback nothing else runs,
		// not even mode 0's submit; any other mode value also does nothing.
		if (callback == null) {
			return;
		}
		switch (panel.actionMode) {
		case 0:
			panel.submitQuery();
			break;
		case 1:
			callback.onTabAction();
			break;
		case 2:
			callback.onMenuAction();
			break;
		}
	}
}
