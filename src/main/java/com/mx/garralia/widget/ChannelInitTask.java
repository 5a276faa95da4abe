/*
 * Loads the channel list into ChannelManager only when the list is empty. It then sends empty
 * message 0 to the widget's handler, whether or not loading was needed.
 */
package com.mx.garralia.widget;

import com.mx.garralia.ChannelManager;

final class ChannelInitTask implements Runnable {
	final MxWidgetView widget;

	ChannelInitTask(MxWidgetView widget) {
		super();
		this.widget = widget;
	}

	@Override
	public void run() {
		if (ChannelManager.getInstance().getList().size() == 0) {
			ChannelManager.getInstance().load(widget.mContext);
		}
		widget.mHandler.sendEmptyMessage(0);
	}
}
