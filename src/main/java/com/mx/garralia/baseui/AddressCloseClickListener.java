/*
 * Click handler that closes its owning address panel; the clicked view itself is ignored.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class AddressCloseClickListener implements View.OnClickListener {
	final AddressPanel panel;

	AddressCloseClickListener(AddressPanel owner) {
		panel = owner;
	}

	@Override
	public final void onClick(View v) {
		panel.close();
	}
}
