/*
 * Declares no methods, so a listener of this type gives its holder nothing to call.
 */
package com.mx.garralia.messagebox;

public interface MessageBoxListener
{
}
