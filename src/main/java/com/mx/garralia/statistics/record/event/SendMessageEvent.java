/*
 * Plain holder created as the payload of each new type 2 event.
 */
package com.mx.garralia.statistics.record.event;

/**
 * The data of a message sent to another device: the device, whether it was taken, its name.
 */
public final class SendMessageEvent {

    public String toDeviceId;

    public boolean success;

    public String screenName;
}
