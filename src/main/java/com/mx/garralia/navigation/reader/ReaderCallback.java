/*
 * Called when a refresh posted through refreshWithCallback finishes its work.
 */
package com.mx.garralia.navigation.reader;

public abstract interface ReaderCallback
{
    public abstract void onDone();
}
