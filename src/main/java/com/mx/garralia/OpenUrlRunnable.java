/*
 * Runnable that stores url as the icon URL of the quick-dial entry for the page the tab shows. The
 * tab's URL is read when the runnable runs, not when it is built.
 */
package com.mx.garralia;

import com.mx.garralia.navigation.QuickDialDao;

final class OpenUrlRunnable implements Runnable {

    final MxBrowserActivity activity;
    final WebTab webView;
    final String url;
    
    OpenUrlRunnable(MxBrowserActivity activity, WebTab webView, String url) {
        super();
        this.activity = activity;
        this.webView = webView;
        this.url = url;
    }

    /* (not Java doc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        QuickDialDao.updateIconUrlByWebUrl(webView.getUrl(), url);
    }
}
