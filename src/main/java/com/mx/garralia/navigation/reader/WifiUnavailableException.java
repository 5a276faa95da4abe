/*
 * An unchecked exception signalling that Wi-Fi is unavailable, holding the RssOfflineDownloadTask
 * it was created with.
 */
package com.mx.garralia.navigation.reader;

final class WifiUnavailableException extends IllegalStateException {
	final RssOfflineDownloadTask task;

	public WifiUnavailableException(RssOfflineDownloadTask rssofflinedownloadtask) {
		super("Wifi is not available!!!!!");
		task = rssofflinedownloadtask;		
	}
}
