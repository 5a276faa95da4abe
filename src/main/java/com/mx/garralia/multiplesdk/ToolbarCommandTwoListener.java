/*
 * Toolbar button click handler that asks the client view's activity to run the overview menu
 * command, passing null as the extra argument.
 */
package com.mx.garralia.multiplesdk;

import android.view.View;

import com.mx.garralia.R;

final class ToolbarCommandTwoListener implements View.OnClickListener {
	private final MxWebClientView clientView;

	ToolbarCommandTwoListener(MxWebClientView mxWebClientView) {
		clientView = mxWebClientView;
	}

	@Override
	public final void onClick(View arg0) {
		clientView.getActivity().handleCommand(R.id.menu_overview, null);
	}
}
