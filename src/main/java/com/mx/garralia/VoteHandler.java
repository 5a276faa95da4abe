/*
 * Turns message 1, whose obj must be an Activity, into a StartVoteRunnable posted through
 * MainThreadHandler; other codes are only logged before going to the base handler.
 */
package com.mx.garralia;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;

/**
 * 处理投票信息传送
 * 
 */
final class VoteHandler extends Handler {
    
    VoteHandler() {
        super();
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        String log = "handleMessage msg =" + paramMessage;
        DebugLog.log();
        if (1 == paramMessage.what) {
            // A non-Activity obj throws ClassCastException here.
            Activity localActivity = (Activity) paramMessage.obj;
            MainThreadHandler.getInstance().post(
                    new StartVoteRunnable(this, localActivity));
        }
        super.handleMessage(paramMessage);
    }
}
