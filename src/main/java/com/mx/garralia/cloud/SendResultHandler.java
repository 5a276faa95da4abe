/*
 * Runs on the given Looper and turns send results from DsndSendTask and UsndSendTask into user
 * feedback. what 0 carries a boolean "result": success shows the success toast, and failure shows
 * the error toast and passes obj to ResendManager.resendNow. what 1 is the share-list-full case.
 * Each handled case also sets a hint string, shown as a long Toast after the switch.
 */
package com.mx.garralia.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.garralia.cloud.resend.ResendManager;
import com.mx.garralia.cloud.resend.message.FailedMessage;
import com.mx.garralia.webutil.NetworkUtils;

final class SendResultHandler extends Handler
{
    final MxDataTransfer transfer;
    
    SendResultHandler(final MxDataTransfer transfer, final Looper looper) {
        super(looper);
        this.transfer = transfer;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        String string = null;
        switch (message.what) {
            case 0:
                // A missing "result" key reads as false, so it is treated as a failure.
                if (message.getData().getBoolean("result")) {
                    string = transfer.context.getString(R.string.send_success_hint);
                    NetworkUtils.showToast(transfer.context, R.string.cloud_send_success);
                    break;
                }
                string = transfer.context.getString(R.string.send_error_hint);
                NetworkUtils.showToast(transfer.context, R.string.cloud_send_error);
                // Precondition: on failure, obj must be a FailedMessage, because it is cast before
                // being handed to resend.
                ResendManager.getInstance().resendNow((FailedMessage)message.obj);
                break;
            case 1:
                string = transfer.context.getString(R.string.cloudsend_list_is_full);
                break;
            default:
                break;
        }
        // Any other what value leaves string null, so no long toast appears.
        if (string != null) {
            Toast.makeText(transfer.context, (CharSequence)string, Toast.LENGTH_LONG).show();
        }
    }
}
