/*
 * Maps edits in the search box to the widget's search state: Search whenever characters are
 * inserted, and NoLoad when an edit at position 0 inserts nothing.
 */
package com.mx.garralia.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher{

	final MxWidgetView widget;

	SearchTextWatcher(MxWidgetView widget) {
		this.widget = widget;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int after,
			int count) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// count is the number of characters inserted. For example, deleting the first three
		// characters gives start 0 and count 0, so the state becomes NoLoad even if text remains.
		// Deleting later text leaves the state unchanged.
		if(count==0){
			if(start==0)
			{
				widget.updateEditTextState(EditTextState.NoLoad);
			}
		}else{
			widget.updateEditTextState(EditTextState.Search);
		}
		
	}
  }
