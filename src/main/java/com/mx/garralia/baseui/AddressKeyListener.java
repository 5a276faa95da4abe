/*
 * Key handler for the address input that submits the panel's query when Enter goes down.
 */
package com.mx.garralia.baseui;

import android.view.KeyEvent;
import android.view.View;

final class AddressKeyListener implements View.OnKeyListener
{
    final AddressPanel panel;
    AddressKeyListener(AddressPanel owner) {
    	panel = owner;
    }
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean retval = false;
		switch (keyCode) {
			// Both key down and key up match; only key down submits.
			case KeyEvent.KEYCODE_ENTER: {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					panel.submitQuery();
				}
				// Enter is reported as consumed for both the down and the up action, so the view
				// does no default Enter handling of its own; every other key returns false and
				// passes through.
				retval = true;	
				break;
			}
		}
		return retval;
	}
}
