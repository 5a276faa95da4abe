/*
 * Uploads the file identified by fileKey to the share message's serverPath through
 * CloudFileSyncManager.uploadFile, in the "usnd" space with FAIL_CONFLICT mode, then logs the
 * returned status.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.resend.message.ShareMessage;
import com.mx.garralia.util.DebugLog;

final class UsndFileUploadTask extends BaseTransferTask
{
    final MxDataTransfer transfer3;
    final String fileKey;
    final MxDataTransfer.UploadDataForUSNDCallBack callback;
    final ShareMessage message;
    
    UsndFileUploadTask(final MxDataTransfer transfer3, final ShareMessage message, final String fileKey, final MxDataTransfer.UploadDataForUSNDCallBack callback) {
        super(transfer3);
        this.transfer3 = transfer3;
        this.message = message;
        this.fileKey = fileKey;
        this.callback = callback;
    }
    
    @Override
    protected final void execute() {
        final CloudFileSyncManager instance = CloudFileSyncManager.getInstance();
        final ShareMessage message = this.message;
        // The int returned by uploadFile is only logged; nothing in this task acts on it. Any
        // reaction to the upload must therefore go through the USND callback, which is passed
        // twice, each time together with the share message.
        final int uploadFileNonBlock = instance.uploadFile("usnd", message.serverPath, FileSync.PUT_MODE.FAIL_CONFLICT, this.fileKey, this.callback, message, this.callback, message);
        final String tag = MxDataTransfer.TAG;
        new StringBuilder("uploadFileNonBlockForUsnd ret:").append(uploadFileNonBlock);
        DebugLog.info();
    }
}
