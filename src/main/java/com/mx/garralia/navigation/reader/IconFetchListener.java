/*
 * Declares no methods; ReaderManager keeps a field of this type.
 */
package com.mx.garralia.navigation.reader;

public abstract interface IconFetchListener
{
}
