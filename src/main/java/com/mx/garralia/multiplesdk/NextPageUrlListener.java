/*
 * Connects the "nextpage" script object to a MxWebClientViewV8. Constructing the listener
 * registers it on that object. Each next-page URL found is stored on the view and reported to the
 * listener together with the view's group index.
 */
package com.mx.garralia.multiplesdk;

import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjNextPage;

final class NextPageUrlListener implements JsObjNextPage.NextPageListener {
	final MxWebClientViewV8 clientView;
	public NextPageUrlListener(MxWebClientViewV8 clientView) {
		this.clientView = clientView;
		// Registration happens in the constructor, so creating an instance is enough to start
		// getting callbacks.
		JsObjNextPage nextPage = (JsObjNextPage) JsInterface.getInstance().getJsObject("nextpage");
		nextPage.setNextPageListener(this);
	}
	@Override
	public final void onFoundNextPage(String nextPageUrl) {
		clientView.nextPageUrl = nextPageUrl;
		clientView.getClientViewListener().onStatusChanged(nextPageUrl, clientView.getActivity().getViewManager().findGroupIndex(clientView));
	}
}
