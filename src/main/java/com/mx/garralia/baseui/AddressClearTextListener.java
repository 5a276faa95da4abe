/*
 * Click handler that empties the owning address panel's input editor by setting its text to null;
 * the clicked view is not used.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class AddressClearTextListener implements View.OnClickListener {
	final AddressPanel panel;

	AddressClearTextListener(AddressPanel owner) {
		this.panel = owner;
	}

	@Override
	public final void onClick(View v) {
		panel.inputWrapper.getEditor().setText(null);
	}
	
}
