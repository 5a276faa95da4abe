/*
 * Plain holder for one server-listed file, with its path, its size and its change time; it has no
 * behaviour.
 */
package com.mx.garralia.cloud.filesync;

/**
 * One file of an app's area on the file sync server, as the server lists it.
 */
public class FileEntry {
    public String path;
    public long size;
    /** Time of the last change, in milliseconds. */
    public long version;
}
