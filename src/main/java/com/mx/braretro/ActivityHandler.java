/*
 * Routes messages arriving on the activity's handler: the fixed codes 1002, 1004 and 1005 trigger
 * activity steps, any other code with bit 0x800000 set goes to task-event handling, and everything
 * else falls back to the activity's own handleMessage.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.util.DebugLog;

final class ActivityHandler extends Handler{
	
	final MxActivity activity;

	ActivityHandler(MxActivity pactivity){
		activity = pactivity;
	}
	
	@Override
	public void handleMessage(Message msg){
		
		if(msg.what == 1002){
			
			ClientPage page = activity.getViewManager().getActiveClient();
			
			if(page != null){
				page.afterActive();
				activity.onClientViewActivised(page);
			}else{
				DebugLog.logDebug();
			}
			
			// Clears pending 1002 messages on activity.mNotifyHandler, so copies queued there
			// behind this one do not run afterActive and onClientViewActivised again.
			activity.mNotifyHandler.removeMessages(1002);

			
		}else if(msg.what == 1004){
			
			if(activity.mMenu == null)
				activity.initMenu();
			
		}else if(msg.what == 1005){
			
			activity.initBrowserActivity();

			
		}else if((msg.what &0x800000) == 0x800000){
			
			// Checked after the fixed codes. For example, what = 0x800001 has the bit set and
			// arrives here with arg1, arg2 and obj passed through.
			activity.handTaskExcuteEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
			
		}else{
			activity.handleMessage(msg);
		}
		
	}
}
