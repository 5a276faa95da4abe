/*
 * Base WebViewClient for an MxWebClientView: it tracks page load state on the view and turns
 * WebView requests into browser dialogs. Page start and page finish update the view's URL,
 * progress, read mode and mHashLoad flag, and notify its listeners. HTTP auth, SSL errors and form
 * resubmission resolve at once for an inactive view. For an active view they show dialogs whose
 * listener classes hold this client or handler and finish the request. The two pending message
 * fields are shared with the form resubmission listeners, which send and clear them.
 */
package com.mx.garralia.multiplesdk;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.ActivationTracker;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.widget.MxAlertDialog;
import com.mx.cyvonor.JsControl;
import com.mx.garralia.util.DebugLog;

/**
 * WebViewClient的最基础实现。
 */
class MxWebViewClient extends WebViewClient {
	final MxWebClientView clientView;
	/**
	 * Filled while a form resubmission dialog is open. A non-null pendingDontResubmit means a
	 * dialog is already pending, and the dialog listeners set both fields back to null.
	 */
	Message	pendingDontResubmit, pendingResubmit;
	MxWebViewClient(MxWebClientView clientView) {
		this.clientView = clientView;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// about: URLs and the portal prefix always load in the WebView. Other URLs go to the
		// listener: through isUrlHandled until a title or a page finish sets mHashLoad, and
		// through shouldOverrideUrl after that.
		boolean ret = false;
		if (!url.startsWith("about:") && !url.startsWith("http://portal.example")) {
			if (!clientView.mHashLoad) {
				ret = clientView.getClientViewListener().isUrlHandled(url);
			} else {
				ret = clientView.getClientViewListener().shouldOverrideUrl(clientView, url);
			}
		}
		return ret;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Each new page resets progress to 0 and clears read mode before the load start is
		// announced.
		clientView.mUrl = url;
		clientView.mLoadingProgress = 0;
		clientView.mInReadMode = false;
		// getFavicon is called on the view only when the WebView supplies no favicon.
		if (favicon == null) {
			clientView.getFavicon();
		}
		clientView.notifyLoadStart();
		ActivationTracker.getInstance(clientView.getContext()).trackUrl(url);
		StatisticsManager.getInstance().recordPageStart();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Finishing sets progress to 100 and sets mHashLoad, so later URL overrides use
		// shouldOverrideUrl.
		clientView.mLoadingProgress = 100;
		clientView.mHashLoad = true;
		String message = "=======page finish===: " + view.copyBackForwardList().getSize() + " WebView" + clientView.mWv + "url = " + url;
		DebugLog.debug();
		clientView.notifyLoadFinish();
		// The view is registered again as the read mode detection listener on every page finish.
		clientView.mReadModeDetectObj.setReadModeDetectListener(clientView);
		if (!url.startsWith("mx://"))
			JsControl.getInstance().injectJsWithUrl(view, url);
	}
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		// The view's source URL is reverted before the listener learns of the history change.
		clientView.revertSourceUrl(url);
		clientView.getClientViewListener().onHistoryUpdated(clientView);		
	}
	
	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			final HttpAuthHandler handler, final String host, final String realm) {

		// Check if we have a stored HTTP login for the specified host.
		final String[] up = handler.useHttpAuthUsernamePassword() && view != null ? view
				.getHttpAuthUsernamePassword(host, realm) : null;

		// Stored credentials are used only when they come back as a two-element array with both
		// entries non-null. up is null when the handler declines stored credentials or view is
		// null. Without usable credentials, an inactive view cancels and an active view shows the
		// login dialog.
		if (up != null && up.length == 2 && up[0] != null && up[1] != null) {
			handler.proceed(up[0], up[1]);
		} else {
			if (!clientView.isActive()) {
				handler.cancel();
			} else {
				clientView.showHttpAuthentication(handler, host, realm, null, null, null, 0);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
	
		String message = "onReceiverSSLError error" + error;
		DebugLog.debug();
		// Inactive views always cancel. Active views show the warning dialog when security
		// warnings are enabled, and otherwise proceed without asking.
		if (!clientView.isActive()) {
			handler.cancel();
		} else if (BrowserPreferences.getInstance().isSecurityWarningEnabled()) {
			LayoutInflater factory = LayoutInflater.from(clientView.getContext());
			View dialogView = factory.inflate(R.layout.ssl_warning, null);
			LinearLayout linearlayout = (LinearLayout)dialogView.findViewById(R.id.ssl_list);
			
			// One row is added per error flag present, so a certificate that is both untrusted and
			// expired lists two rows.
			if (error.hasError(SslError.SSL_UNTRUSTED)) {
				LinearLayout dialogRow = (LinearLayout) factory.inflate(R.layout.ssl_warning_row, null);
				TextView tv = (TextView) dialogRow.findViewById(R.id.ssl_item);
				tv.setText(R.string.ssl_untrusted);
				linearlayout.addView(dialogRow);
			}
			if (error.hasError(SslError.SSL_IDMISMATCH)) {
				LinearLayout dialogRow = (LinearLayout) factory.inflate(R.layout.ssl_warning_row, null);
				TextView tv = (TextView) dialogRow.findViewById(R.id.ssl_item);
				tv.setText(R.string.ssl_mismatch);
				linearlayout.addView(dialogRow);
			}
			if (error.hasError(SslError.SSL_EXPIRED)) {
				LinearLayout dialogRow = (LinearLayout) factory.inflate(R.layout.ssl_warning_row, null);
				TextView tv = (TextView) dialogRow.findViewById(R.id.ssl_item);
				tv.setText(R.string.ssl_expired);
				linearlayout.addView(dialogRow);
			}
			if (error.hasError(SslError.SSL_NOTYETVALID)) {
				LinearLayout dialogRow = (LinearLayout) factory.inflate(R.layout.ssl_warning_row, null);
				TextView tv = (TextView) dialogRow.findViewById(R.id.ssl_item);
				tv.setText(R.string.ssl_not_yet_valid);
				linearlayout.addView(dialogRow);
			}
	
			// Each button and the cancel listener receives the SslErrorHandler. Proceed and cancel
			// settle the request, while the neutral button passes it on to
			// showSSLCertificateOnError.
			new MxAlertDialog.Builder(clientView.getContext()).setTitle(R.string.ssl_confirm_title)
					.setView(dialogView).setPositiveButton(R.string.ssl_proceed,
							new SslProceedClickListener(this, handler))
					.setNeutralButton(R.string.ssl_show_cert,
							new SslCertificateClickListener(this, view, handler, error))
					.setNegativeButton(R.string.ssl_cancel, new SslErrorNegativeListener(this,handler))
					.setOnCancelListener(new SslErrorCancelListener2(this, handler)).create().show();
		} else {
			handler.proceed();
		}
	}

	// Client yields to form re-submission dialog
	/** {@inheritDoc} */
	@Override
	public void onFormResubmission(WebView view, Message dontResubmitMsg,
			Message resubmitMsg) {
		// An inactive view refuses resubmission outright.
		if (!clientView.isActive()) {
			dontResubmitMsg.sendToTarget();
		} else {
			// While a dialog is pending, a second request is refused at once instead of replacing
			// the stored messages.
			if (pendingDontResubmit != null) {
				DebugLog.warn();
				dontResubmitMsg.sendToTarget();
				return;
			} else {
				// Both messages are stored before the dialog opens. The listener that runs sends
				// at most one of them and clears both.
				pendingDontResubmit = dontResubmitMsg;
				pendingResubmit = resubmitMsg;
				new MxAlertDialog.Builder(clientView.getContext())
						.setTitle(R.string.content_resubmit_title)
						.setMessage(R.string.content_resubmit).setPositiveButton(
								R.string.alert_dialog_ok,
								new FormResubmitPositiveListener(this))
						.setNegativeButton(R.string.alert_dialog_cancel,
								new FormResubmitNegativeListener(this))
						.setOnCancelListener(new FormResubmitCancelListener(this)).create().show();
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {		
		String message = "onReceivedError(); \nview = " + view.toString()
				+ "\nerrorCode = " + errorCode
				+ "\ndescription = " + description
				+ "\nfailingUrl = " + failingUrl;
		// Load errors are only logged here; page and view state are left unchanged.
		DebugLog.error();
	}
	
}
