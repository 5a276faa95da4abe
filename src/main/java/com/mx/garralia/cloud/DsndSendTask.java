/*
 * Posts a send request for one file message to the transfer service as a form-encoded body. It
 * then reports the outcome to MxDataTransfer's handler as a message with what 0, the FileMessage
 * as obj, and a boolean "result" in its data. The message status becomes "send_msg" before the
 * post and "send_msg_success" only on success. When statistics are enabled, a send event keyed by
 * serverPath is filled and submitted. SendResultHandler then shows the feedback and, on failure,
 * passes obj to resend.
 */
package com.mx.garralia.cloud;

import android.net.Uri;
import android.os.Message;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.cloud.resend.message.FileMessage;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.statistics.record.StatisticsRecorder;
import com.mx.garralia.statistics.record.event.SendMessageEvent;
import com.mx.garralia.statistics.record.event.StatisticsEvent;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.HttpClient2;
import com.mx.braretro.MxTask;

import java.net.SocketTimeoutException;

final class DsndSendTask extends MxTask
{
    final MxDataTransfer transfer;
    final FileMessage message;
    
    DsndSendTask(final MxDataTransfer transfer, final FileMessage message) {
        // UsndSendTask passes this same value, while the upload tasks pass a different one.
        super(8388655);
        this.transfer = transfer;
        this.message = message;
    }
    
    @Override
    protected final void execute() {
        final Message obtain = Message.obtain();
        obtain.obj = this.message;
        // what 0 is the case in which SendResultHandler reads the "result" flag and chooses
        // between the success toast and the error-and-resend path.
        obtain.what = 0;
        AccountManager.init();
        final String userId = AccountManager.getUserId();
        final String authApp = AppConfig.authApp;
        AccountManager.init();
        // Only serverPath and screenName are URI-encoded; user, auth values, device ids and type
        // are appended as they are. The sender is this transfer's deviceId and the receiver is
        // message.target.
        final String string = "action=send" + "&user=" + userId + "&authapp=" + authApp + "&authkey=" + AccountManager.getAuthKey() + "&device=" + this.transfer.deviceId + "&to_device=" + this.message.target + "&path=" + Uri.encode(this.message.serverPath) + "&type=" + this.message.type + "&screen_name=" + Uri.encode(this.message.screenName);
        boolean postForSuccess;
        try {
            final String tag = MxDataTransfer.TAG;
            new StringBuilder("start to post dsnd msg :").append(string);
            DebugLog.debug();
            this.message.status = "send_msg";
            postForSuccess = new HttpClient2().postForSuccess("https://transfile.example/transfile/device", string);
        }
        catch (SocketTimeoutException ex) {
            final String tag = MxDataTransfer.TAG;
            ex.getMessage();
            DebugLog.error();
            ex.printStackTrace();
            postForSuccess = false;
        }
        final StatisticsManager instance = StatisticsManager.getInstance();
        if (instance.enabled) {
            final StatisticsEvent obtainEvent = StatisticsRecorder.obtainEvent(this.message.serverPath, 2);
            // The event is submitted only when its payload is a SendMessageEvent, carrying the
            // target, the screen name and the success flag.
            if (obtainEvent.payload instanceof SendMessageEvent) {
                final SendMessageEvent sendMessageEvent = (SendMessageEvent)obtainEvent.payload;
                sendMessageEvent.toDeviceId = this.message.target;
                sendMessageEvent.success = postForSuccess;
                sendMessageEvent.screenName = this.message.screenName;
                StatisticsManager.getInstance().submitEvent(obtainEvent);
            }
        }
        if (postForSuccess) {
            this.message.status = "send_msg_success";
        }
        obtain.getData().putBoolean("result", postForSuccess);
        // The message is handled on the handler's looper, where a false result is cast to
        // FailedMessage and handed to ResendManager.
        this.transfer.handler.sendMessage(obtain);
        final String tag = MxDataTransfer.TAG;
        new StringBuilder("post dsnd msg success = ").append(postForSuccess);
        DebugLog.debug();
    }
}
