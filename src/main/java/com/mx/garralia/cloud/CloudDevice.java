/*
 * Row data for the device list; toString leaves out inLan and iconRes.
 */
package com.mx.garralia.cloud;

/**
 * One row of the send screen's device list: another device of the account, or the rows of type
 * "device/cloud" (the cloud disk) and "device/load" (the list is loading).
 */
final class CloudDevice {
    String deviceId;
    String name;
    String type;
    boolean online;
    boolean inLan;
    int iconRes;

    /** Marks the device as reachable on the local network. */
    void setSelected(boolean selected) {
        // setSelected writes inLan; there is no separate selection field.
        inLan = selected;
    }

    @Override
    public String toString() {
        return "CloudDevice [deviceId=" + deviceId + ", name=" + name + ", type=" + type + ", online=" + online + "]";
    }
}
