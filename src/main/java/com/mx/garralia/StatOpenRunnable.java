package com.mx.garralia;

import com.mx.braretro.MainThreadHandler;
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
        // Posts the notify handler itself to the async manager; nothing is done beyond the debug
        // log.
        MainThreadHandler.getInstance().post(activity.getNotifyHandler());
    }
    
}
