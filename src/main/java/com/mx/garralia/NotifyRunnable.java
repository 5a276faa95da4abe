/*
 * Runnable that posts a TabSyncObserver, built on the activity's notify handler, to
 * MainThreadHandler; the observer reaches the activity through this runnable.
 */
package com.mx.garralia;

import com.mx.braretro.MainThreadHandler;

final class NotifyRunnable implements Runnable {
    
    final MxBrowserActivity activity;
    
    NotifyRunnable(MxBrowserActivity activity) {
        super();
        this.activity = activity;
    }

    /* (not Java doc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        MainThreadHandler.getInstance().post(new TabSyncObserver(this, activity.getNotifyHandler()));
    }

}
