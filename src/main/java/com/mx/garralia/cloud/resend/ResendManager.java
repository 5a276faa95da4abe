/*
 * Singleton that sends each failed message to the sender for its type and tracks the notifications
 * raised for resends. A ShareMessage goes to a USNDDataSender and a FileMessage to a
 * DSNDDataSender; each sender is created on first use with the stored context, so setContext must
 * be called before any resend. resend sends at once when the network is up and otherwise falls
 * back to resendNow, which records the notification id before sending. cancelNotifications later
 * removes every recorded id.
 */
package com.mx.garralia.cloud.resend;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.mx.garralia.cloud.resend.message.FailedMessage;
import com.mx.garralia.cloud.resend.message.FileMessage;
import com.mx.garralia.cloud.resend.message.ShareMessage;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.ActionBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import com.mx.garralia.R;

public final class ResendManager {
    private static ResendManager instance;
    /**
     * Holds the ids recorded by resendNow, without duplicates, until cancelNotifications empties
     * it.
     */
    private ArrayList<Integer> notificationIds = new ArrayList<Integer>();
    private DSNDDataSender dsndSender;
    private Context context;
    private USNDDataSender usndSender;

    public static ResendManager getInstance() {
        if (instance == null) {
            instance = new ResendManager();
        }
        return instance;
    }

    public final void setContext(Context context) {
        this.context = context;
    }


    /**
     * Any other FailedMessage subtype throws IllegalArgumentException. Each sender is built once
     * and then reused for every later message of its type.
     */
    private ResendDataSender getSender(FailedMessage failedMessage) {
        ResendDataSender sender;
        if (failedMessage instanceof ShareMessage) {
            if (this.usndSender == null) {
                usndSender = new USNDDataSender(context);
            }
            sender = usndSender;
        } else {
            if (!(failedMessage instanceof FileMessage)) {
                throw new IllegalArgumentException("Parameters 参数错误！！！");
            }
            if (this.dsndSender == null) {
                dsndSender = new DSNDDataSender(context);
            }
            sender = dsndSender;
        }
        return sender;
    }

    /**
     * When offline, the user gets a toast and a prompt for network settings, and the message goes
     * through resendNow instead of sendWithHandler, so handler is not used in that case.
     */
    public final void resend(FailedMessage failedMessage, Handler handler) {
        boolean connected = NetworkUtils.isNetworkAvailable(this.context);
        if (!connected) {
            Toast.makeText(this.context, R.string.resend_no_network, Toast.LENGTH_LONG).show();
            NetworkUtils.promptNetworkSettings(this.context, R.raw.notify_failure);
        }
        if (connected) {
            ResendDataSender sender = getSender(failedMessage);
            sender.sendWithHandler(failedMessage, handler);
        } else {
            resendNow(failedMessage);
        }
    }

    public final void resendNow(FailedMessage failedMessage) {
        ResendDataSender sender = getSender(failedMessage);
        int notificationId = sender.computeNotificationId(failedMessage);
        // The contains check keeps the list free of repeats when the same message is resent
        // several times.
        if (!this.notificationIds.contains(notificationId)) {
            this.notificationIds.add(notificationId);
        }
        sender.send(failedMessage);
    }

    public final void cancelNotifications() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Iterator<Integer> iterator = notificationIds.iterator();
        while (iterator.hasNext()) {
            Integer integer = iterator.next();
            nm.cancel(integer);
        }
        // Clearing after the cancels means a second call does nothing until resendNow records new
        // ids.
        notificationIds.clear();
    }

    /**
     * Tells listeners that the messages waiting to be sent again have changed (one was sent).
     */
    public static void notifyResendDatasetChange() {
        ActionBroadcastManager.getInstance().sendLocalBroadcast(new Intent("com.mx.garralia.cloud.resend.changed"));
    }

}
