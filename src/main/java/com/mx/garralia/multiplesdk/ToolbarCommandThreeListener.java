/*
 * Toolbar button click handler that asks the client view's activity to run the add bookmark menu
 * command, passing null as the extra argument.
 */
package com.mx.garralia.multiplesdk;

import android.view.View;

import com.mx.garralia.R;

final class ToolbarCommandThreeListener implements View.OnClickListener {
	private final MxWebClientView clientView;

	ToolbarCommandThreeListener(MxWebClientView mxWebClientView) {
		clientView = mxWebClientView;
	}

	@Override
	public final void onClick(View arg0) {
		clientView.getActivity().handleCommand(R.id.menu_add_bookmark, null);
	}
}
