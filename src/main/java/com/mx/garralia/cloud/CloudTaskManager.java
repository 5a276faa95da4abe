/*
 * Keeps one shared list of live file sync transfers. CloudFileSyncManager adds and removes the
 * entries, and the pause, cancel and stopApp calls only set a transfer's stopped flag, leaving it
 * in the list. Every list access is synchronized on the single instance, so a stop loop never sees
 * the list change under it. A transfer is found either by app and server path, or by app, local
 * task id and task type.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.cloud.filesync.FileSync;

import java.util.ArrayList;

/**
 * The transfers of the file sync engine that are queued or running, so that they can be paused
 * or cancelled. A stopped transfer ends with error -12 and leaves its row to the caller; a paused
 * one starts again from the beginning when it is resumed, so pause and cancel stop it the same way.
 */
public final class CloudTaskManager {
    private static final CloudTaskManager instance = new CloudTaskManager();

    private final ArrayList<CloudFileSyncManager.Transfer> transfers = new ArrayList<CloudFileSyncManager.Transfer>();

    private CloudTaskManager() {
    }

    public static CloudTaskManager getInstance() {
        return instance;
    }

    synchronized void add(CloudFileSyncManager.Transfer transfer) {
        transfers.add(transfer);
    }

    synchronized void remove(CloudFileSyncManager.Transfer transfer) {
        transfers.remove(transfer);
    }

    /**
     * Stops the transfer of app at serverPath. Returns 0, or -1502 when there is no such transfer.
     */
    public int pauseTask(String app, String serverPath) {
        return stop(app, serverPath, null, null);
    }

    public int cancelTask(String app, String serverPath) {
        return stop(app, serverPath, null, null);
    }

    /**
     * Stops the transfer of app with the task id kept in the row's local_trans_task_id.
     */
    public int pauseLocalTask(String app, String taskId, FileSync.TASK_TYPE type) {
        return stop(app, null, taskId, type);
    }

    public int cancelLocalTask(String app, String taskId, FileSync.TASK_TYPE type) {
        return stop(app, null, taskId, type);
    }

    /**
     * Stops every transfer of app (CloudFileSyncManager.unregister).
     */
    synchronized void stopApp(String app) {
        for (CloudFileSyncManager.Transfer transfer : transfers) {
            if (transfer.app.equals(app)) {
                transfer.stopped = true;
            }
        }
    }

    /**
     * Stops every matching transfer, not only the first, and returns 0 if at least one matched.
     * With a taskId the path is ignored and the type must match as well, so the same id under
     * another type is left running; with no taskId, a null serverPath matches nothing.
     */
    private synchronized int stop(String app, String serverPath, String taskId, FileSync.TASK_TYPE type) {
        int ret = CloudFileSyncManager.ERR_NO_TASK;
        for (CloudFileSyncManager.Transfer transfer : transfers) {
            boolean match;
            if (taskId != null) {
                match = taskId.equals(transfer.id) && transfer.type == type;
            } else {
                match = transfer.path.equals(serverPath);
            }
            if (match && transfer.app.equals(app)) {
                transfer.stopped = true;
                ret = 0;
            }
        }
        return ret;
    }
}
