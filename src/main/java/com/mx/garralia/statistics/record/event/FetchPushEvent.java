/*
 * Single-field holder set as the payload of type 5 events.
 */
package com.mx.garralia.statistics.record.event;

/**
 * The data of a fetch of the offline messages: what the server answered.
 */
public final class FetchPushEvent {

    public String result;
}
