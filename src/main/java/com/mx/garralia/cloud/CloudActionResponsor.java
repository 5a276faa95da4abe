/*
 * Broadcast receiver that hands a failed message back to ResendManager.
 */
package com.mx.garralia.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mx.garralia.cloud.resend.ResendManager;
import com.mx.garralia.cloud.resend.message.FailedMessage;

/**
 * Receives the tap on a "could not send" notification (action cloud_resend_data_action, set by
 * ResendDataSender) and sends the message in it again.
 */
public class CloudActionResponsor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"cloud_resend_data_action".equals(intent.getAction())) {
            return;
        }
        FailedMessage message = (FailedMessage) intent.getSerializableExtra("cloud_resend_data_parameters");
        ResendManager manager = ResendManager.getInstance();
        // The application context is passed because a receiver's context is only valid during
        // onReceive; the Handler is bound to the main looper.
        manager.setContext(context.getApplicationContext());
        manager.resend(message, new Handler(context.getMainLooper()));
    }
}
