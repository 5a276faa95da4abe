/*
 * Base for senders that retry failed cloud messages. It shares a way to post a notification that
 * lets the user start the resend, and a way to derive a stable notification id for each message.
 * Subclasses supply send and sendWithHandler. Both helpers read context, so it must be set before
 * either one runs.
 */
package com.mx.garralia.cloud.resend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.mx.garralia.cloud.CloudActionResponsor;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.resend.message.FailedMessage;
import com.mx.garralia.R;

public abstract class ResendDataSender {
    protected Context context;

    /**
     * Tapping the notification broadcasts cloud_resend_data_action to CloudActionResponsor with
     * the failed message attached. Using notificationId as the request code together with
     * FLAG_UPDATE_CURRENT gives each id its own PendingIntent, and a repeat replaces its extras.
     */
    protected final void showNotification(String nickName, int notificationId, FailedMessage failedMessage) {
        String title = this.context.getString(R.string.resend_notification_title, nickName);
        String content = this.context.getString(R.string.resend_notification_text);
        NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(this.context, CloudActionResponsor.class);
        intent.setAction("cloud_resend_data_action");
        intent.putExtra("cloud_resend_data_parameters", failedMessage);
        PendingIntent pi = PendingIntent.getBroadcast(this.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this.context, title, content, pi);
        nm.notify(notificationId, notification);
    }

    /**
     * A message with a content URI takes its id from its stored record, so record 7 gives 7 +
     * 61440 = 61447. Any other message uses hashCode, so two equal messages share one
     * notification.
     */
    final int computeNotificationId(FailedMessage failedMessage) {
        int id = failedMessage.hashCode();
        if (failedMessage.contentUri != null) {
            Uri uri = Uri.parse(failedMessage.contentUri);
            // offset keeps record based ids apart from hash based ones
            id = CloudTransferHelper.queryRecordId(this.context, uri) + 60 * 1024;
        }
        return id;
    }

    public abstract void send(FailedMessage failedMessage);

    public abstract void sendWithHandler(FailedMessage failedMessage, Handler handler);
}
