/*
 * Plain holder with no behaviour: a receiver reads filePath for an item that arrived as a file, or
 * data for one that arrived as inline bytes.
 */
package com.mx.garralia.cloud.filesync;

/**
 * A file or data item another device of the user sent over the local network.
 */
public class LanSyncFileInfo {
    public String tag;
    public String userId;
    public String fromUserId;
    public String fromDevice;
    public String appName;
    public String path;
    public String hash;
    /** Where the received file was saved. */
    public String filePath;
    public String description;
    /** Inline data, for items sent as data rather than as a file. */
    public byte[] data;
}
