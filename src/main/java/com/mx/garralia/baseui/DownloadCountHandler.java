/*
 * Applies a download count to the menu's footer badge, showing the count view only when the count
 * in arg1 is positive. DownloadCountUpdater sends these messages from wherever it runs, so the
 * view change happens on this handler's looper thread.
 */
package com.mx.garralia.baseui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mx.garralia.util.DebugLog;

final class DownloadCountHandler extends Handler {
 final DownloadMenu menu;
    DownloadCountHandler(DownloadMenu menu) {
        super();
    	this.menu = menu;
    }

    @Override
    public final void handleMessage(Message message) {
    	int count = message.arg1;
    	 String tag=  "handleMessage count = " + count+";ThreadInfo="+Thread.currentThread();
		    DebugLog.debug();
        // A count of zero or less uses INVISIBLE, not GONE, so the footer keeps the badge's space.
        if(count <= 0)
        	  menu.  countView.setVisibility(View.INVISIBLE);
        else
        	  menu.  countView.setVisibility(View.VISIBLE);
        super.handleMessage(message);
    }
}
