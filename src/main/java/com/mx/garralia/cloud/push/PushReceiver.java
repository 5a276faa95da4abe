/*
 * A one-method callback. PushClient calls it once for each element of a poll answer and does not
 * read the returned flag.
 */
package com.mx.garralia.cloud.push;

/**
 * Gets each message the push client receives; returns true when the message was delivered.
 */
public interface PushReceiver {

    boolean onReceivePushMessage(String message);
}
