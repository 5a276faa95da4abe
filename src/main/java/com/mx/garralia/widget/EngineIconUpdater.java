/*
 * On any message, makes sure ChannelManager holds at least one channel by adding a default one
 * when its list is empty. It then sets the widget's search icon.
 */
package com.mx.garralia.widget;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.ChannelManager;

final class EngineIconUpdater extends Handler {

	final MxWidgetView widget;

	EngineIconUpdater(MxWidgetView widget) {
		// With no Looper argument, the handler binds to the looper of the thread that constructs
		// it.
		super();
		this.widget = widget;
	}
  @Override
	public void handleMessage(Message msg) {
		if (ChannelManager.getInstance().getList().size() == 0) {
			ChannelManager.getInstance().getList()
					.add(ChannelManager.getInstance().createDefault(widget.mContext));
		}

		widget.mWgtSearchIcon
				.setImageDrawable(widget.getEngineIconForGoWidget());
	}
}
