/*
 * Callback for the outcome of each sign-in attempt, success or failure.
 */
package com.mx.account;

/**
 * Told by AccountManager how a sign-in attempt ended. Called on the main thread.
 */
public interface AccountListener {

    void onLoginFinished(boolean success);
}
