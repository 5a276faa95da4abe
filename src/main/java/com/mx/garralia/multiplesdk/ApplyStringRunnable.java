/*
 * Runnable that shares a remote image through WeChatShare, using the client view's context and the
 * string given at construction as the image.
 */
package com.mx.garralia.multiplesdk;

import com.mx.garralia.webutil.WeChatShare;

final class ApplyStringRunnable implements Runnable {
	private final MxWebClientView clientView;

	private final String value;

	ApplyStringRunnable(MxWebClientView mxWebClientView, String string) {
		clientView = mxWebClientView;
		value = string;
	}

	@Override
	public final void run() {
		// The returned instance is discarded; the call is made with the view's context before the
		// static share call.
		WeChatShare.getInstance(clientView.getContext());
		WeChatShare.shareRemoteImage(value);
	}
}
