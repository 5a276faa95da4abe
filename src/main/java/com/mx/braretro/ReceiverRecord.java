/*
 * Pairs an action name with a weakly held receiver, so a registration does not keep the receiver
 * alive.
 */
package com.mx.braretro;

import java.lang.ref.WeakReference;

final class ReceiverRecord {
    public ReceiverRecord(ActionBroadcastManager owner, ActionReceiver receiver, String act) {
        this.owner = owner;
        listenerRef = null;
        action = null;

        listenerRef = new WeakReference<ActionReceiver>(receiver);
        action = act;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ReceiverRecord)) {
            return false;
        }

        ReceiverRecord other = (ReceiverRecord) obj;
        // Actions are compared by value and receivers by identity. Once both receivers have been
        // collected, two records for the same action compare equal.
        return (this.action.equals(other.action) && this.listenerRef.get() == other.listenerRef.get());
    }

    final ActionBroadcastManager owner;
    WeakReference<ActionReceiver> listenerRef;
    String action;
}
