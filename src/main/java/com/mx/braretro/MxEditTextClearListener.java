/*
 * Click handler for the MxEditText clear button: it empties the inner text field and hides the
 * button itself.
 */
package com.mx.braretro;

import android.view.View;

final class MxEditTextClearListener implements View.OnClickListener {
	final MxEditText editText;

	MxEditTextClearListener(MxEditText editText) {
		this.editText = editText;
	}

	@Override
	public final void onClick(View view) {
		editText.text.setText(null);
		editText.clearButton.setVisibility(View.GONE);

	}
}
