package com.mx.garralia.multiplesdk;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.DebugLog;

/**
 * Dispatches message codes for one client view: 102 opens or copies a URL, 103 keeps the side
 * toolbar on screen, 104 reports the active state, 105 reattaches the WebViewClient, and 106
 * reports that read mode is possible.
 */
final class WebClientHandler extends Handler {
	private final MxWebClientView clientView;

	WebClientHandler(MxWebClientView mxWebClientView) {
		clientView = mxWebClientView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 102: // open a url picked from the context menu
			String url = (String) msg.getData().get("url"); //$NON-NLS-1$
			String dbgText = "url=" + url; //$NON-NLS-1$
			// dbgText is built, but the log call does not use it.
			DebugLog.log();
			if (url == null || url.length() == 0) {
				return;
			}
			// arg1 carries the id of the context menu item that was picked.
			switch (msg.arg1) {
			case R.id.context_menu_open_in_current_window:
				if (!TextUtils.isEmpty(url))
					clientView.openNewUrl(url, true);
				break;
			case R.id.context_menu_open_in_new_window:
				if (!TextUtils.isEmpty(url)) {
					clientView.openNewUrl(url, true, false);
					Toast.makeText(clientView.getActivity(), R.string.toast_message_create_new_page,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.context_menu_link_copy:
				NetworkUtils.copyToClipboard(clientView.getContext(), (CharSequence) url);
				clientView.getActivity().showToastMessage(clientView.getResources().getText(R.string.text_copied));
				break;
			}
			break;
		case 103: // keep the side toolbar inside the visible page
			// While the orientation is not 0, the side toolbar is only hidden.
			if (NetworkUtils.getOrientation(clientView.getActivity()) != 0
					&& clientView.mSideToolbar != null) {
				clientView.mSideToolbar.setVisibility(View.INVISIBLE);
				return;
			}
			if (BrowserPreferences.getInstance().showSideToolbar && clientView.mSideToolbar != null) {
				int toolbarHeight = BrowserPreferences.getInstance().sideToolbarHeight;
				int parentHeight = clientView.mWv.getHeight();
				int toolbarY = NetworkUtils.getOrientation(clientView.getActivity()) == 0 ? BrowserPreferences
						.getInstance().landscapeToolbarY : BrowserPreferences.getInstance().portraitToolbarY;
				// When the toolbar would run past the bottom, it is pinned to the bottom edge and
				// the new Y is saved for the current orientation. For example, with a parent
				// height of 800, a toolbar height of 120 and a Y of 750, the new Y is 680.
				if (toolbarY + toolbarHeight > parentHeight) {
					clientView.saveY = parentHeight - toolbarHeight;
					if (NetworkUtils.getOrientation(clientView.getActivity()) == 0) {
						BrowserPreferences.getInstance().landscapeToolbarY = clientView.saveY;
						BrowserPreferences.getInstance().saveInt("page_landscape_updown_y", clientView.saveY); //$NON-NLS-1$
					} else {
						BrowserPreferences.getInstance().portraitToolbarY = clientView.saveY;
						BrowserPreferences.getInstance().saveInt("page_updown_y", clientView.saveY); //$NON-NLS-1$
					}

					// The old toolbar view is removed before it is rebuilt, so two toolbars never
					// exist at once.
					View toolbarView = clientView.findViewById(R.id.tool_bar);
					if (toolbarView != null)
						clientView.removeView(toolbarView);

					clientView.setupSideToolbar();
				}
			}
			break;
		case 104:
			((MxBrowserActivity) clientView.getActivity()).updateActiveState(clientView.isActive());
			break;
		case 105:
			if (clientView.mWv != null) {
				clientView.mWv.setWebViewClient(clientView.mWebViewClient);
			}
			break;
		case 106: // the read detection script found an article: the page's state goes to the
			// browser screen, which lights the address bar's read mode button
			clientView.getClientViewListener().onReceivedTitle(clientView, clientView.getTitle());
			break;
		}
	}
}
