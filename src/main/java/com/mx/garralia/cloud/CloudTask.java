/*
 * Maps one operation code to a bulk CloudTransferHelper call over all transfer rows, always using
 * the app context from AppConfig, so the task needs no Context of its own. The operation is fixed
 * at construction. PAUSE_ALL, RESUME_ALL and AUTO_RESUME pass true as a second argument, while the
 * two cancel operations take only the context.
 */
package com.mx.garralia.cloud;

import android.content.Context;

import com.mx.garralia.AppConfig;

/**
 * One operation on all transfer rows, run off the main thread (CloudTransferHelper.postCloudTask).
 */
public final class CloudTask implements Runnable {
    /** Pause every running or queued transfer, as a pause by the user. */
    public static final int PAUSE_ALL = 0;
    /** Resume every paused, queued or running transfer, as a resume by the user. */
    public static final int RESUME_ALL = 1;
    /** Resume the transfers on Wi-Fi, pause them on any other network. */
    public static final int AUTO_RESUME = 2;
    /** Cancel the unfinished cloud transfers and delete their rows and files. */
    public static final int REMOVE_ALL = 3;
    /** Cancel every unfinished transfer. */
    public static final int CLEAR_ALL = 4;

    /**
     * One of the five constants above, set once in the constructor.
     */
    final int operation;

    public CloudTask(int operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        Context context = AppConfig.getInstance().getAppContext();
        switch (operation) {
            case PAUSE_ALL:
                CloudTransferHelper.pauseAllRunningTasks(context, true);
                break;
            case RESUME_ALL:
                CloudTransferHelper.resumeAllFinishedTasks(context, true);
                break;
            case AUTO_RESUME:
                CloudTransferHelper.autoResumeTasks(context, true);
                break;
            case REMOVE_ALL:
                CloudTransferHelper.removeAllRunningTasks(context);
                break;
            case CLEAR_ALL:
                CloudTransferHelper.clearRunningTasks(context);
                break;
            // An unknown code does nothing.
            default:
                break;
        }
    }
}
