/*
 * States of the search box: NoLoad after text is cleared from the start, and Search once
 * characters are typed.
 */
package com.mx.garralia.widget;

public enum EditTextState {
	NoLoad, Search
}
