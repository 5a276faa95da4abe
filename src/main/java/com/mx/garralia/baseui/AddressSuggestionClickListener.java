/*
 * Handles taps on the address editor's suggestion list. A suggestion with a URL is opened through
 * the panel callback and marks the search as submitted, while a suggestion with only text is
 * copied into the editor for more editing.
 */
package com.mx.garralia.baseui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.SuggestionItem;

final class AddressSuggestionClickListener implements
		AdapterView.OnItemClickListener {
	final AddressPanel panel;
	final AutoCompleteTextEditor editor;
	
	AddressSuggestionClickListener(AddressPanel panel, AutoCompleteTextEditor editor) {
		this.panel = panel;
		this.editor = editor;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View itemView,
			int position, long id) {
		// A position of -1 means no row, so the method returns before reading the adapter.
		if (position == -1) {
			return;
		} 
		final SuggestionItem item = (SuggestionItem)this.editor.getAdapter().getItem(position);
		final AddressPanelCallback cb = panel.getCallback();
		// The URL takes priority over the text; a URL item with no callback does nothing and does
		// not fall back to the text branch.
		if (!TextUtils.isEmpty(item.url)) {
			if (cb != null) {
				cb.openUrl(item.url, false);
				panel.onSearchSubmitted();
			}
		} else if (!TextUtils.isEmpty(item.text)) {
			this.editor.setText(item.text);
			// Puts the cursor after the inserted text; for example, "news" moves it to offset 4.
			this.editor.setSelection(item.text.length());				
		}				
	}

}
