/*
 * Contract for a hotword provider: refresh fetches anew, and getItems returns the current items.
 */
package com.mx.garralia;

import java.util.ArrayList;

/**
 * 热点词源
 *
 */
public interface HotwordSource {

	public abstract void refresh();

	public abstract ArrayList<HotwordItem> getItems();
}
