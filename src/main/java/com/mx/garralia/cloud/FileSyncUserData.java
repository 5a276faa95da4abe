/*
 * Plain mutable holder that ties a finished download back to its row, message args and path.
 */
package com.mx.garralia.cloud;

import android.net.Uri;

/**
 * The userdata a download hands to the file sync engine: the transfer row to update, the args of
 * the message the file came with, and the server path.
 */
public class FileSyncUserData {
    public Uri uri;
    public String args;
    public String path;
}
