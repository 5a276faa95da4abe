/*
 * Resends FileMessage items in two steps. send only raises the resend notification;
 * sendWithHandler, used once the user asks, posts deliver to the given handler. deliver picks one
 * of five routes from contentUri, toDevice and filePath, using the context that the constructor
 * stores in the field ResendDataSender declares.
 */
package com.mx.garralia.cloud.resend;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.MxDataTransfer;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.resend.message.FailedMessage;
import com.mx.garralia.cloud.resend.message.FileMessage;

/**
 * Sends file messages again: to one of the user's devices, or to the cloud disk when the message
 * is not for a device.
 */
public class DSNDDataSender extends ResendDataSender {

    public DSNDDataSender(Context context) {
        this.context = context;
    }

    /**
     * Shows the "could not send" notification; a tap on it sends the message again.
     */
    @Override
    public void send(FailedMessage failedMessage) {
        // Anything other than a FileMessage fails here with a ClassCastException.
        FileMessage message = (FileMessage) failedMessage;
        // An empty or null device name falls back to the file name. For example, targetName "" and
        // fileName "a.pdf" give "a.pdf".
        String name = TextUtils.isEmpty(message.targetName) ? message.fileName : message.targetName;
        showNotification(name, computeNotificationId(message), message);
    }

    /**
     * Sends the message on the handler's thread. A message with a transfer row goes from that row;
     * otherwise its file, or its data when it has no file.
     */
    @Override
    public void sendWithHandler(final FailedMessage failedMessage, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread, not the caller's, so the transfer calls inside
                // deliver happen there.
                deliver((FileMessage) failedMessage);
            }
        });
    }

    /**
     * The checks run in this order: a transfer row goes to a device through pushFile tagged "dsnd"
     * or otherwise to the cloud disk; with no row, toDevice sends filePath through MxDataTransfer;
     * a cloud-disk message with a non-empty filePath uploads that file; and anything left puts its
     * data field.
     */
    void deliver(FileMessage message) {
        // A message tied to a transfer row is always resent from that row, whatever its file and
        // data fields hold.
        if (message.contentUri != null) {
            Uri uri = Uri.parse(message.contentUri);
            if (message.toDevice) {
                CloudTransferHelper.pushFile(context, "dsnd", uri, message);
            } else {
                CloudTransferHelper.uploadFileToCloudDisk(context, uri);
            }
        } else if (message.toDevice) {
            MxDataTransfer.getInstance().sendFile(message.filePath, message);
        } else if (!TextUtils.isEmpty(message.filePath)) {
            // The upload takes the message's fileName as its name, not the name in the local path.
            CloudTransferHelper.startCloudDiskUpload(context, message.fileName, message.filePath);
        } else {
            CloudDiskTransfer.getInstance().putData(message.data, message);
        }
    }
}
