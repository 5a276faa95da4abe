package com.mx.garralia.widget;

import android.view.View;

/**
 * Forwards a long click on a child view to the top level widget so the whole widget reacts as one.
 */
final class WidgetLongClickRelayOne implements
		View.OnLongClickListener {
	final MxWidgetView widget;

	/**
	 * <p>
	 * Instances specify a particular widget
	 * 
	 * @param mxWidgetView
	 *            The top level widget
	 */
	WidgetLongClickRelayOne(MxWidgetView mxWidgetView) {
		widget = mxWidgetView;
	}

	@Override
	public final boolean onLongClick(View view) {
		return widget.performLongClick();

	}
}
