package com.mx.garralia.navigation.reader;

/**
 * Marker type with no methods. The manager's field of this type is never set here.
 */
public abstract interface ReaderObserver
{
}
