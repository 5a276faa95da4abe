/*
 * Chrome callbacks for one MxWebClientView. Progress, title, icon and window requests go to the
 * view and its listener, console output goes to the log, JavaScript alerts become toasts, and
 * geolocation prompts become dialogs. Each received title also reapplies the night mode and
 * underline scripts chosen in the browser preferences. A new window opened by a user gesture gets
 * a fresh MxWebClientView, added either as a new group or inside the active group, depending on
 * the new window mode.
 */
package com.mx.garralia.multiplesdk;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.garralia.BrowserDialogs;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.cyvonor.JsInterface;

class MxWebChromeClient extends WebChromeClient {
	private final static String WEBVIEW_DEBUG_LOGTAG = "MxWebViewDebug";	
	final MxWebClientView clientView;
	
	MxWebChromeClient(MxWebClientView clientView) {
		this.clientView = clientView;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress is stored on the view as well as passed on to the view's notifier.
		clientView.mLoadingProgress = newProgress;
		clientView.notifyUpdateProgress(newProgress);
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Setting mHashLoad here makes MxWebViewClient.shouldOverrideUrlLoading send later URLs to
		// shouldOverrideUrl instead of isUrlHandled.
		clientView.mHashLoad = true;
		clientView.isActive();
		clientView.getClientViewListener().onReceivedTitle(clientView, title);
						
		// set view state
		if (BrowserPreferences.getInstance().nightMode) {
			JsInterface.getInstance().runJsCodeWithName(view, "nightmode");
		}
		// Only "display" and "hide" run a script. Any other value, null included, leaves
		// underlines as the page set them.
		String underlineMode = BrowserPreferences.getInstance().underlineMode;
		if ("display".equals(underlineMode)) {
			JsInterface.getInstance().runJsCodeWithName(view, "showunderline");
		} else if ("hide".equals(underlineMode)) {
			JsInterface.getInstance().runJsCodeWithName(view, "hiderunderline");
		}
	}
	
	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		// needCache is true when this view is not the active one.
		boolean needCache = !clientView.isActive();
		clientView.getClientViewListener().onReceivedIcon(clientView, icon, needCache);
	}
	
	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		clientView.getClientViewListener().onReceivedTouchIconUrl(clientView, url);
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.i(
				WEBVIEW_DEBUG_LOGTAG,
				'[' + consoleMessage.messageLevel().name() + ":CONSOLE("
						+ consoleMessage.lineNumber() + ")] \""
						+ consoleMessage.message()
						+ "\", source: " + consoleMessage.sourceId());
		// Returning true marks the console message as handled by this client.
		return true;
	}
	
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
		boolean ret = false;
		// Only non-dialog windows opened by a user gesture are created. In every other case the
		// method returns false and no window opens.
		if (!isDialog && isUserGesture) {
			MxWebClientView childClientView = new MxWebClientView(clientView.getActivity(), clientView.getClientViewListener());
			String windowOpenType = BrowserPreferences.getInstance().newWindowMode;
			// Any mode other than "current", null included, reports the child to the listener and
			// adds it as a new group. "current" adds it to the active group with no listener call.
			if (!"current".equals(windowOpenType)) {
				clientView.getClientViewListener().onNewClientView(childClientView);
				clientView.getActivity().getViewManager().addGroup(childClientView);
			} else {
				clientView.getActivity().getViewManager().getActiveGroup().addView(childClientView, true);
			}
			// The child's WebView goes back through the transport carried in resultMsg, and
			// sending the message completes the window creation.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(childClientView.getWebView());
			resultMsg.sendToTarget();
			ret = true;
		}
		return ret;
	}
	
	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
		clientView.getActivity().handleDefaultCommand(32797, null);
	}
	

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		BrowserDialogs.getInstance().createGeolocationDialog(clientView.getContext(), origin, callback).show();
	}

	public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
		Toast.makeText(clientView.getContext(), message, Toast.LENGTH_LONG)
				.show();
		// confirm() is called at once, so the page's alert returns without waiting for the user.
		result.confirm();
		return true;
	}
}
