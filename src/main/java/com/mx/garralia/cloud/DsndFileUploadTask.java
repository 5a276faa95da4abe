/*
 * Uploads the file identified by fileKey to the file message's serverPath through
 * CloudFileSyncManager.uploadFile, in the "dsnd" space with FAIL_CONFLICT mode, then logs the
 * returned status.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.garralia.cloud.resend.message.FileMessage;
import com.mx.garralia.util.DebugLog;

final class DsndFileUploadTask extends BaseTransferTask
{
    final MxDataTransfer transfer2;
    final String fileKey;
    final FileMessage fileItem;
    final FileSyncCallback callback;
    
    DsndFileUploadTask(final MxDataTransfer transfer2, final FileMessage fileItem, final String fileKey, final FileSyncCallback callback) {
        super(transfer2);
        this.transfer2 = transfer2;
        this.fileItem = fileItem;
        this.fileKey = fileKey;
        this.callback = callback;
    }
    
    @Override
    protected final void execute() {
        final CloudFileSyncManager instance = CloudFileSyncManager.getInstance();
        final FileMessage fileItem = this.fileItem;
        // The int returned by uploadFile is only logged; nothing in this task acts on it. Any
        // reaction to the upload must therefore go through the callback, which is passed twice,
        // each time together with the file message.
        final int uploadFileNonBlock = instance.uploadFile("dsnd", fileItem.serverPath, FileSync.PUT_MODE.FAIL_CONFLICT, this.fileKey, this.callback, fileItem, this.callback, fileItem);
        final String tag = MxDataTransfer.TAG;
        new StringBuilder("uploadFileNonBlock ret:").append(uploadFileNonBlock);
        DebugLog.info();
    }
}
