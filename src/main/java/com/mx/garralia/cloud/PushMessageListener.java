/*
 * Receives push payloads inside MxService and forwards each one to the registered client Messenger
 * as a ParcelableJsonObject under the "body" key. It returns true only when that send succeeds.
 * The bound flag and client are shared with ServiceMessageHandler, which sets them on
 * registration. This listener clears both when the network is unavailable or the send throws
 * RemoteException, so the client must register again before it can receive further pushes.
 */
package com.mx.garralia.cloud;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.mx.garralia.cloud.push.PushReceiver;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.NetworkUtils;

final class PushMessageListener implements PushReceiver
{
    final MxService service;
    
    PushMessageListener(final MxService service) {
        this.service = service;
    }
    
    @Override
    public final boolean onReceivePushMessage(final String s) {
        new StringBuilder("MxServer onReceivePushMessage: ").append(s).append(" pid: ").append(android.os.Process.myPid()).append(" bind: ").append(this.service.bound).append(" mClient: ").append(String.valueOf(this.service.client));
        DebugLog.verbose();
        // Without a network, the registration is dropped even if a client was bound, and the push
        // is reported as not handled.
        if (!NetworkUtils.isNetworkAvailable(this.service)) {
            this.service.bound = false;
            this.service.client = null;
            DebugLog.notice();
            return false;
        }
        // Both checks are needed: bound can be true while client is null after a registration with
        // no replyTo.
        if (this.service.bound && this.service.client != null) {
            final Message obtain = new Message();
            final ParcelableJsonObject parcelableJsonObject = new ParcelableJsonObject(s.toString());
            final Bundle bundle = new Bundle();
            bundle.putParcelable("body", parcelableJsonObject);
            obtain.setData(bundle);
            try {
                this.service.client.send(obtain);
                return true;
            }
            catch (RemoteException ex) {
                this.service.bound = false;
                this.service.client = null;
                DebugLog.warning();
                return false;
            }
        }
        // Reached when no client is registered; the push is dropped and false is returned.
        DebugLog.verbose();
        return false;
    }
}
