/*
 * Only nests two enums, one for how an upload meets an existing file and one for a transfer's
 * direction; the private constructor keeps the holder itself from being built.
 */
package com.mx.garralia.cloud.filesync;

/**
 * Modes and task types of the file sync engine.
 */
public final class FileSync {

    private FileSync() {
    }

    /** What an upload does when the server already has a file at its path. */
    public enum PUT_MODE {
        /** Replace the file. */
        OVERWRITE,
        /** Keep the file and end the upload with a conflict error. */
        FAIL_CONFLICT
    }

    /** Direction of a transfer: SEND uploads, RECV downloads. */
    public enum TASK_TYPE {
        SEND,
        RECV
    }
}
