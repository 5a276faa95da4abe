/*
 * Click handler that refreshes the panel's editor state, logs the press under "address_editor",
 * and then hides the panel's editor container and removes it from layout.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.statistics.AnalyticsTracker;

final class AddressEditorClickListener implements View.OnClickListener {
	final AddressPanel panel;
	
	AddressEditorClickListener(AddressPanel owner) {
		this.panel = owner;
	}

	@Override
	public final void onClick(View view) {
		panel.updateEditorState();
		AnalyticsTracker.getInstance().trackButtonPress("address_editor");
		panel.editorContainer.setVisibility(View.GONE);
	}

}
