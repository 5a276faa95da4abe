/*
 * Handler that turns the quick dial insert result into a toast and, on success, signals a data
 * change and queues an icon refresh. Messages with another what value, or with a null context, are
 * passed on unchanged.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mx.garralia.R;

final class QuickDialToastHandler extends Handler {
	@Override
	public final void handleMessage(Message message) {
		Context context;
		if (message.what == 0) {
			context = (Context) message.obj;
			long id = (long) message.arg1;
			if (context != null) {
				// -2 shows the failure toast, -1 shows nothing, and any other id counts as
				// success.
				if (-2L == id) {
					Toast.makeText(context, context.getText(R.string.quick_dial_fail), Toast.LENGTH_SHORT).show();
				} else if (-1L != id) {
					Toast.makeText(context, context.getText(R.string.quick_dial_success), Toast.LENGTH_SHORT)
							.show();
					QuickDialDao.notifyQuickDialChanged();
					QuickDialManager.getInstance().refreshAsync();
				}
			}
		}
		super.handleMessage(message);
	}
}
