/*
 * Handles messages sent to MxService. what 1 registers the sender's replyTo Messenger as the
 * client and marks the service bound, which is what lets PushMessageListener forward pushes. Any
 * other code is ignored.
 */
package com.mx.garralia.cloud;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.util.DebugLog;

final class ServiceMessageHandler extends Handler
{
    final MxService service;
    
    ServiceMessageHandler(final MxService service) {
        this.service = service;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            case 1:
                final String before = new StringBuilder("MxService handleMessage is working: register client: ").append(String.valueOf(this.service.client)).append(" service is binded: ").append(this.service.bound).toString();
                DebugLog.verbose();
                // A later registration replaces the earlier client. A null replyTo leaves bound
                // true with a null client, and PushMessageListener then skips forwarding because
                // it checks both.
                this.service.client = message.replyTo;
                this.service.bound = true;
                final String after = new StringBuilder("MxService handleMessage is working: register client: ").append(String.valueOf(this.service.client)).append(" service is binded: ").append(this.service.bound).toString();
                DebugLog.verbose();
                break;
            default:
                break;
        }
    }
}
