/*
 * Focus handler for the address input: losing focus clears the panel's input text, and gaining
 * focus refreshes its editor state. Either way, the change is then forwarded to the panel callback
 * when one is set.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.util.DebugLog;

final class AddressFocusListener implements View.OnFocusChangeListener {
	final AddressPanel panel;
	AddressFocusListener(AddressPanel owner) {
		panel = owner;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		String msg = "onFocusChange,view=" + v.toString() + ",hasFocus=" + hasFocus;
		DebugLog.info();
		if (!hasFocus) {
			panel.setInputText(null);
		} else {
			panel.updateEditorState();
		}
		final AddressPanelCallback cb = panel.getCallback();
		if (cb != null) {
			cb.onFocusChanged(hasFocus);
		}
	}
}
