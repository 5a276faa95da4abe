/*
 * A single callback with no arguments; which view refreshed is not passed.
 */
package com.mx.garralia.readmode;

/**
 * Told by PullToRefreshBase when a pull past the header's height was released, so the owner
 * starts its refresh and later resets the view.
 */
public interface PullToRefreshListener {

    void onRefresh();
}
