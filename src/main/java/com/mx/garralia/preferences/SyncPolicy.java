/*
 * Stored by name, so a renamed constant makes saved values fall back to Auto_WIFI.
 */
package com.mx.garralia.preferences;

/**
 * When bookmarks sync: by themselves on Wi-Fi, or only when the user asks.
 */
public enum SyncPolicy {
    Auto_WIFI,
    Manual
}
