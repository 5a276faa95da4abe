/*
 * Uploads an in-memory byte array to the file message's serverPath through
 * CloudFileSyncManager.putData, in the "dsnd" space with FAIL_CONFLICT mode.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.garralia.cloud.resend.message.FileMessage;

final class DsndBytesUploadTask extends BaseTransferTask
{
    final MxDataTransfer transfer5;
    final byte[] data;
    final FileMessage fileItem;
    final FileSyncCallback callback;
    
    DsndBytesUploadTask(final MxDataTransfer transfer5, final FileMessage fileItem, final byte[] data, final FileSyncCallback callback) {
        super(transfer5);
        this.transfer5 = transfer5;
        this.fileItem = fileItem;
        this.data = data;
        this.callback = callback;
    }
    
    @Override
    protected final void execute() {
        // The full array length is passed as the size, so the whole buffer is sent. The callback
        // and the file message are each passed twice, and the trailing false is forwarded
        // unchanged.
        CloudFileSyncManager.getInstance().putData("dsnd", this.fileItem.serverPath, FileSync.PUT_MODE.FAIL_CONFLICT, this.data, this.data.length, this.callback, this.fileItem, this.callback, this.fileItem, false);
    }
}
