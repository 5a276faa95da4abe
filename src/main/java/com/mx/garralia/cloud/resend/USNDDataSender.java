/*
 * Resends ShareMessage items in two steps. send raises the resend notification, titled with the
 * recipients, and sendWithHandler posts the actual share to the given handler. There the share
 * goes through the transfer row when there is one, a file known only by its url is downloaded
 * first, and everything else is shared through MxDataTransfer.
 */
package com.mx.garralia.cloud.resend;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.MxDataTransfer;
import com.mx.garralia.cloud.resend.message.FailedMessage;
import com.mx.garralia.cloud.resend.message.ShareMessage;
import com.mx.garralia.util.FileUtils;

/**
 * Sends share messages to friends again.
 */
public class USNDDataSender extends ResendDataSender {

    public USNDDataSender(Context context) {
        this.context = context;
    }

    /**
     * Shows the "could not send" notification, naming the recipients; a tap on it sends the message
     * again.
     */
    @Override
    public void send(FailedMessage failedMessage) {
        // Anything other than a ShareMessage fails here with a ClassCastException.
        ShareMessage message = (ShareMessage) failedMessage;
        showNotification(TextUtils.join(", ", message.targets), computeNotificationId(message), message);
    }

    /**
     * Sends the message on the handler's thread, from its transfer row if it has one; a file given
     * only by its url is downloaded first (DownloadTask).
     */
    @Override
    public void sendWithHandler(final FailedMessage failedMessage, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ShareMessage message = (ShareMessage) failedMessage;
                // The transfer row comes first, so a message that has one never reaches the
                // download or shareFile branches.
                if (message.contentUri != null) {
                    // The "usnd" tag is what sets this share apart from the device sends
                    // DSNDDataSender tags "dsnd".
                    CloudTransferHelper.pushFile(context, "usnd", Uri.parse(message.contentUri), message);
                } else if ("file".equals(message.type) && TextUtils.isEmpty(message.filePath)
                        && !TextUtils.isEmpty(message.url)) {
                    // A file known only by its address is downloaded first, then shared.
                    new DownloadTask(USNDDataSender.this, message.url, FileUtils.getDownloadPath(message.fileName),
                            null, message).execute();
                } else {
                    // Text and url messages end here too, carrying whatever filePath they have.
                    MxDataTransfer.getInstance().shareFile(message.filePath, message);
                }
            }
        });
    }
}
