/*
 * Common base type for items an ItemProvider returns; it declares no members.
 */
package com.mx.garralia;

public class ProviderItem {
}
