package com.mx.garralia.widget;

import android.view.View;

/**
 * Forwards a long click on a child view to the top level widget, returning whether it consumed it.
 */
final class WidgetLongClickRelayTwo implements
		View.OnLongClickListener {
	final MxWidgetView widget;

	/**
	 * <p>
	 * Constructor. Specify a particular widget
	 * 
	 * @param mxWidgetView
	 *            The top level widget
	 */
	WidgetLongClickRelayTwo(MxWidgetView mxWidgetView) {
		widget = mxWidgetView;
	}

	@Override
	public final boolean onLongClick(View view) {
		return widget.performLongClick();
	}
}
