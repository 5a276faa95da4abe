/*
 * Generic listener, typed to the ClientPage subclass that the manager holds.
 */
package com.mx.braretro;

public interface ClientViewListener<T extends ClientPage> {

    /**
     * 当前groupId有新的client被加载时的回调
     */
    void onClientViewChange(T client);
}
