/*
 * Runnable that navigates the stored client view back each time it runs.
 */
package com.mx.garralia.multiplesdk;

final class GoBackRunnable implements Runnable {
	private final MxWebClientView clientView;

	GoBackRunnable(MxWebClientView mxWebClientView) {
		clientView = mxWebClientView;
	}

	@Override
	public final void run() {
		clientView.goBack();
	}
}
