/*
 * Default file-sync callback for tab sync: every handler returns 0, and most of them only format
 * their arguments into a debug string. PutDataCallback and DeleteDirCallback in TabSyncer override
 * on_return, do their own work, then call this version. The tagged change notification and the
 * patch notification do nothing.
 */
package com.mx.garralia.cloud.tabsync;

import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.util.DebugLog;

public class TabSyncCallback extends SimpleFileSyncCallback {
    @Override
    public int test(String str) {
        String info = String.format("%s,test ...........", str);
        DebugLog.info();
        // Returns 0, as every handler in this class does.
        return 0;
    }
    /*(non-Javadoc)
     * @see com.mx.garralia.cloud.filesync.SimpleFileSyncCallback#on_change_notify(java.lang.String, int, java.lang.String, java.lang.String, boolean, boolean, byte[], int, long, java.lang.Object)
     */
    @Override
    public int on_change_notify(String user_id, int changemode, String app_name, String path, boolean overflow, boolean filter, byte[] outData,
            int outDataLen, long tag, Object userdata) {
        return 0;
    }

    /**
     * This overload has no tag parameter and is not marked as an override. It decodes only
     * outDataLen bytes of outData with the platform charset and trims the result.
     */
    public int on_change_notify(String user_id, int changemode, String app_name, String path, boolean overflow, boolean filter, byte[] outData,
            int outDataLen, Object userdata) {
        String dataStr = new String(outData, 0, outDataLen).trim();
        String info = String.format("ChangeNotify:user_id(%s),app(%s),mode(%d),path(%s),del(%b),dir(%b),buff(%s),size(%d),userdata(%s)", user_id,
                app_name, changemode, path, overflow, filter, dataStr, outDataLen, userdata.toString());
        DebugLog.info();
        return 0;
    }



    /*(non-Javadoc)
     * @see com.mx.garralia.cloud.filesync.SimpleFileSyncCallback#on_patch_change_notify(java.lang.String, int, java.lang.String, com.mx.garralia.cloud.filesync.FileEntry[], java.lang.Object)
     */
    @Override
    public int on_patch_change_notify(String user_id, int changemode, String app_name, FileEntry[] fentry, Object userdata) {
        return 0;
    }



    /*(non-Javadoc)
     * @see com.mx.garralia.cloud.filesync.SimpleFileSyncCallback#on_progress(java.lang.String, java.lang.String, java.lang.String, long, long, long, java.lang.Object)
     */
    @Override
    public int on_progress(String user_id, String app_name, String path, long total_size, long done_size, long tag, Object userdata) {
        // userdata is dereferenced here and in the handlers below, so a null userdata throws
        // NullPointerException. TabSyncer registers itself as userdata.
        String info = String.format("Progress: user_id(%s),app(%s),path(%s),total(%d),done(%d),userdata(%s)", user_id, app_name, path, total_size,
                done_size, userdata.toString());
        DebugLog.info();
        return 0;
    }

    @Override
    public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outData, int outDataLen) {
        // This is the base logging that both TabSyncer callbacks reach through super after their
        // own work.
        String info = String.format("Return: user_id(%s),app(%s),path(%s),err(%d),userdata(%s)", user_id, app_name, path, err, userdata.toString());
        DebugLog.info();
        // The payload is logged only for a successful return that has data. Unlike the change
        // notice, it decodes the whole array rather than only the first outDataLen bytes.
        if (err == 0 && outDataLen > 0) {
            String str = new String(outData);
            info = String.format("Return: OutdataLen(%d),OutData(%s)", outDataLen, str);
            DebugLog.info();
        }
        return 0;
    }

    @Override
    public int on_auth_notify(String user_id, boolean success, Object userdata) {
        String info = String.format("AuthNotify: user_id(%s),success(%b),userdata(%s)", user_id, success, userdata.toString());
        DebugLog.info();
        return 0;
    }

    @Override
    public int on_empty_notify(String user_id, String app_name, boolean is_empty, Object userdata) {
        String info = String.format("EmptyNotify: user_id(%s),app_name(%s),empty(%b),userdata(%s)", user_id, app_name, is_empty, userdata.toString());
        DebugLog.info();
        return 0;
    }

}
