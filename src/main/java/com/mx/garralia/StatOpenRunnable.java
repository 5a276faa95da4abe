package com.mx.garralia;

import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.statistics2.OnlineStatisticsTask;
import com.mx.garralia.util.DebugLog;

final class StatOpenRunnable implements Runnable {

    final MxBrowserActivity activity;
    
    StatOpenRunnable(MxBrowserActivity activity) {
        super();
        this.activity = activity;
    }
    /* (not Java doc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        String message = "STAT_OPEN_ONLINE delayed ThreadInfo=" + Thread.currentThread() + ";after channelId=" + AppConfig.channelId;
        DebugLog.debug();
        // The online report (OnlineStatisticsTask, which the statistics factory makes for the
        // notify handler) goes once a day.
        if (OnlineStatisticsTask.shouldSendToday(activity)) {
            MainThreadHandler.getInstance().post(activity.getNotifyHandler());
        }
    }
    
}
