/*
 * Runnable that delivers one broadcast action to one registered receiver. The receiver is resolved
 * through the record's weak reference only when the task runs, not when it is created.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;

import com.mx.garralia.util.DebugLog;

final class BroadcastDispatchTask implements Runnable {
    final EventBroadcastReceiver owner;
    final ReceiverRecord record;
    final String action;
    final Context context;
    final Intent intent;

    BroadcastDispatchTask(EventBroadcastReceiver owner, ReceiverRecord r,
            String act, Context c, Intent i) {
        this.owner = owner;
        record = r;
        action = act;
        context = c;
        intent = i;

    }

    @Override
    public final void run() {
        // The reference may have been cleared if the receiver was garbage-collected after this
        // task was created. In that case the record is removed from the owner's actionMaps instead
        // of dispatching.
        ActionReceiver receiver = record.listenerRef.get();
        // Any Exception thrown by the receiver is caught and logged here, so it does not propagate
        // out of run.
        try {
            if (receiver != null) {
                String message = "Dispatching Broadcast(" + action
                        + ") to Listener: " + receiver;
                DebugLog.debug();

                receiver.onReceiveAction(context, intent);
            } else {
                // 接收者已被回收，移除其记录
                owner.owner.actionMaps.remove(record);
            }
        } catch (Exception e) {
            String message = "" + e.getMessage();
            DebugLog.error();
        }
    }
}
