package com.mx.garralia.baseui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter submits the query; all other keys pass through.
 */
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
			// Both key down and key up match, so one press can submit twice.
			case KeyEvent.KEYCODE_ENTER: {
				panel.submitQuery();
				retval = true;	
				break;
			}
		}
		return retval;
	}
}
