package com.mx.garralia.readmode;

/**
 * The loading listener PullToRefreshBase holds next to its refresh listener. Nothing sets it and
 * the base calls nothing on it.
 */
public interface IconLoadCallback {
}
