/*
 * Plain holder filled in by the code that records a deleted file message.
 */
package com.mx.garralia.statistics.record.event;

/**
 * The data of a deleted file message: the file's name and whether the server took the delete.
 */
public final class DeleteFileEvent {

    public String fileName;

    public boolean success;
}
