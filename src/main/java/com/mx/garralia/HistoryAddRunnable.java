/*
 * Runnable that writes one visit, given by its url and title, through HistoryDatabase.recordVisit
 * when run.
 */
package com.mx.garralia;

import com.mx.garralia.history.HistoryDatabase;

final class HistoryAddRunnable implements Runnable {

    final MxBrowserActivity activity;
    final String url;
    final String title;
    
    HistoryAddRunnable(MxBrowserActivity activity, String url, String title) {
        super();
        this.activity = activity;
        this.url = url;
        this.title = title;
    }

    /* (not Java doc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        HistoryDatabase.recordVisit(url, title);
    }

}
