/*
 * Runnable that adds the number of new cloud files to the number of new local files and hands the
 * total to the menu's countHandler in arg1. The view itself is then touched on the handler's
 * thread, not on the thread that runs this task.
 */
package com.mx.garralia.baseui;

import android.os.Message;

import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.util.DebugLog;

final class DownloadCountUpdater implements Runnable{
    final DownloadMenu menu;
    DownloadCountUpdater(DownloadMenu menu) {
    	this.menu = menu;
    }

	@Override
	public final void run() {
		  int count =CloudTransferHelper.getNewCloudFileNum(menu.context)
	               + CloudTransferHelper.getNewLocalFileNum();

		  // A fresh Message with no what code; DownloadCountHandler reads only arg1.
		  Message msg = new Message();
		   msg.arg1 = count;
		   menu.countHandler.sendMessage(msg);
		   
		   String tag=  "updateDownloadCountUI count=" + count+";ThreadInfo ="+Thread.currentThread();
			DebugLog.debug();
	}
	
}
