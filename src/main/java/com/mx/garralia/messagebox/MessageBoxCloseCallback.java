/*
 * The two outcomes a box reports: onDismissed after its action runs, onClosed when it is closed
 * without the action.
 */
package com.mx.garralia.messagebox;

interface MessageBoxCloseCallback {
    void onDismissed();

    void onClosed();
}
