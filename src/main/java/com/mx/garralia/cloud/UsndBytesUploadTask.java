/*
 * Uploads an in-memory byte array to the share message's serverPath through
 * CloudFileSyncManager.putData, in the "usnd" space with FAIL_CONFLICT mode.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.resend.message.ShareMessage;

final class UsndBytesUploadTask extends BaseTransferTask
{
    final MxDataTransfer transfer4;
    final ShareMessage message;
    final MxDataTransfer.UploadDataForUSNDCallBack callback;
    final byte[] data;
    
    UsndBytesUploadTask(final MxDataTransfer transfer4, final ShareMessage message, final byte[] data, final MxDataTransfer.UploadDataForUSNDCallBack callback) {
        super(transfer4);
        this.transfer4 = transfer4;
        this.message = message;
        this.data = data;
        this.callback = callback;
    }
    
    @Override
    protected final void execute() {
        // The full array length is passed as the size, so the whole buffer is sent. The USND
        // callback and the share message are each passed twice, and the trailing false is
        // forwarded unchanged.
        CloudFileSyncManager.getInstance().putData("usnd", this.message.serverPath, FileSync.PUT_MODE.FAIL_CONFLICT, this.data, this.data.length, this.callback, this.message, this.callback, this.message, false);
    }
}
