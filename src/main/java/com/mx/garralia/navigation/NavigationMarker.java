/*
 * Declares no members, so implementing it adds a type and nothing else.
 */
package com.mx.garralia.navigation;

public interface NavigationMarker
{
}
