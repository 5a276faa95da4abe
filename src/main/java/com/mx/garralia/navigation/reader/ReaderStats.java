/*
 * One static counter that callers add to directly; nothing here resets it.
 */
package com.mx.garralia.navigation.reader;

/**
 * Counts the characters of reader data downloaded since the process started; only logged.
 */
final class ReaderStats {
    static int totalLength = 0;

    private ReaderStats() {
    }
}
