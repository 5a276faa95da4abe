/*
 * Toolbar button click handler that asks the client view's activity to run the new page menu
 * command, passing null as the extra argument.
 */
package com.mx.garralia.multiplesdk;

import android.view.View;

import com.mx.garralia.R;

final class ToolbarCommandOneListener implements View.OnClickListener {
	private final MxWebClientView clientView;

	ToolbarCommandOneListener(MxWebClientView mxWebClientView) {
		clientView = mxWebClientView;
	}

	@Override
	public final void onClick(View arg0) {
		clientView.getActivity().handleCommand(R.id.menu_new_page, null);
	}
}
