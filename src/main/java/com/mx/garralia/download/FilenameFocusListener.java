/*
 * On focus, selects up to the last dot of the original name, capped at the text's current length;
 * 'photo.jpg' selects 0 to 5, and a dotless name selects nothing.
 */
package com.mx.garralia.download;

import android.view.View;
import android.widget.EditText;

final class FilenameFocusListener implements View.OnFocusChangeListener {
	final String fileName;
	final EditText editText;

	FilenameFocusListener(String fileName, EditText editText) {
		this.fileName = fileName;
		this.editText = editText;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus) {
			int dotIndex = fileName.lastIndexOf(".");
			if (-1 != dotIndex) {
				editText.setSelection(0, Math.min(dotIndex, editText.length()));
			}
		}
	}
}
