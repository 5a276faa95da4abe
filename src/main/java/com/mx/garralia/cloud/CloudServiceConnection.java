/*
 * Keeps CloudManager's link to the bound service: on connect it stores the service messenger,
 * marks the manager bound and sends the register message carrying the manager's own messenger as
 * replyTo; on disconnect it drops only the service messenger, and bound stays true.
 */
package com.mx.garralia.cloud;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * CloudManager's binding to MxService. Once connected it registers CloudManager's messenger with
 * the service (what 1, replyTo), so pushes come back to CloudServiceHandler.
 */
final class CloudServiceConnection implements ServiceConnection {

    final CloudManager manager;

    CloudServiceConnection(CloudManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        manager.serviceMessenger = new Messenger(service);
        // Bound is set before the register send, so it stays true even when that send fails; the
        // RemoteException is only printed.
        manager.bound = true;
        Message message = Message.obtain(null, 1);
        message.replyTo = manager.messenger;
        try {
            manager.serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The service's process went away; the binding stays, so bound is left for unbindCloudService.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Code that sends through serviceMessenger has to check it for null from here on.
        manager.serviceMessenger = null;
    }
}
