/*
 * Handles the keyboard action key in the widget's search box. With empty text it hides the
 * keyboard and moves focus to the search layout. With text it starts a search only for the search
 * action. Every path returns true, which consumes the action.
 */
package com.mx.garralia.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final MxWidgetView widget;

	SearchEditorActionListener(MxWidgetView widget) {
		this.widget = widget;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (widget.mWgtSearchText.getEditableText() == null
				|| widget.mWgtSearchText.getEditableText().length() == 0) {

			widget.hideSoftInput();
			// The layout must be focusable in touch mode before requestFocus, or the request fails
			// and the edit box keeps its focus.
			widget.mWgtSearchLayout.setFocusable(true);
			widget.mWgtSearchLayout.setFocusableInTouchMode(true);
			widget.mWgtSearchLayout.requestFocus();

		} else {

			if (actionId == EditorInfo.IME_ACTION_SEARCH) {

				widget.hideSoftInput();
				widget.searchFromWidget(widget.mWgtSearchText.getText()
						.toString());
			}
		}

		return true;
	}

}
