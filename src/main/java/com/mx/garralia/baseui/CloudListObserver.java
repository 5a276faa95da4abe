/*
 * Keeps an MxCloudListView in step with its adapter's data. On either a change or an invalidation
 * it discards its child views, refills them and asks for a new layout.
 */
package com.mx.garralia.baseui;

import android.database.DataSetObserver;

final class CloudListObserver extends DataSetObserver {
	final MxCloudListView view;

	CloudListObserver(MxCloudListView cloudlistview1) {
		super();
		view = cloudlistview1;
	}

	@Override
	public final void onChanged() {
		view.resetViews();
		view.fillViews();
		view.requestLayout();
	}

	@Override
	public final void onInvalidated() {
		view.resetViews();
		view.fillViews();
		view.requestLayout();
	}
}
