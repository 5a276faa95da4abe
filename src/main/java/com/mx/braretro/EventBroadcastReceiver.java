/*
 * Fans one incoming broadcast out to the owning ActionBroadcastManager's records. Each record
 * whose listener is still present and whose action matches gets a BroadcastDispatchTask posted to
 * the owner's main handler. Records whose listener reference returns null are pruned in the same
 * pass, and the time spent in the loop is measured.
 */
package com.mx.braretro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mx.garralia.util.DebugLog;

final class EventBroadcastReceiver extends BroadcastReceiver {

	final ActionBroadcastManager owner;

	EventBroadcastReceiver(ActionBroadcastManager owner) {
		super();
		this.owner = owner;
	}

	public final void onReceive(Context context, Intent intent) {
		long timestamp = System.currentTimeMillis();
		String action = intent.getAction();
		String receiveMessage = "onReceive action=" + action;
		DebugLog.debug();
		int i = 0;
		while (i < owner.actionMaps.size()) {
			ReceiverRecord record = owner.actionMaps.get(i);
			Object receiver = record.listenerRef.get();
			if (receiver == null) {
				// The index is not advanced after a removal, because the next record has shifted
				// into slot i.
				owner.actionMaps.remove(i);
			} else {
				if (record.action.equals(action)) {
					BroadcastDispatchTask runnable = new BroadcastDispatchTask(
							this, record, action, context, intent);
					owner.mainHandler.post(runnable);
				}
				i++;
			}
		}
		long consumesTime = System.currentTimeMillis() - timestamp;
		String dispatchMessage = "Dispatching intent action=" + action
				+ " consumes time(ms)=" + consumesTime;
		DebugLog.info();

	}
}
