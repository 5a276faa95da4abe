/*
 * Loads the icon for each page address at most once between resets. loadIcon filters the address
 * and records it, FetchRunnable looks up and downloads the icon on the task pool, and
 * DeliverRunnable brings the bitmap back through the given handler. requested is read and changed
 * only in loadIcon and reset, never from the pool.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.HttpClient3;
import com.mx.garralia.webutil.NetworkUtils;

import java.util.HashSet;

/**
 * Fetches the icon of a page for a tablet quick dial tile (MxHomeViewTablet10.iconLoader): the
 * icon service names a PNG for the page (QuickDialManager.fetchIconUrl, the lookup the quick dial
 * sync uses), which is downloaded and decoded off the UI thread. The callback gets the bitmap on
 * the main thread, and the view is then asked to read its rows again (message 101).
 */
final class TabletIconLoader {
	/**
	 * Supplied by the view; both DeliverRunnable and message 101 go through it.
	 */
	final Handler handler;

	/**
	 * Pages asked for since the last reset. A tile binds again and again while its icon is on the
	 * way, and a page the service has no icon for would be asked for on every bind.
	 */
	private final HashSet<String> requested = new HashSet<String>();

	TabletIconLoader(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Called on the main thread. Without a network nothing is remembered, so the next bind asks
	 * again.
	 */
	final void loadIcon(Context context, String url, IconLoadCallback callback) {
		if (TextUtils.isEmpty(url) || requested.contains(url)) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}
		// Recorded before the fetch starts, so a failed lookup or download is not tried again
		// until reset.
		requested.add(url);
		MainThreadHandler.getInstance().execute(new FetchRunnable(this, url, callback));
	}

	/**
	 * Lets every page be asked for once more.
	 */
	final void reset() {
		requested.clear();
	}

	/**
	 * Runs on the task pool: looks up the icon address, then downloads and decodes it. A failure
	 * at any step delivers nothing.
	 */
	static final class FetchRunnable implements Runnable {
		final TabletIconLoader loader;
		final String url;
		final IconLoadCallback callback;

		FetchRunnable(TabletIconLoader loader, String url, IconLoadCallback callback) {
			this.loader = loader;
			this.url = url;
			this.callback = callback;
		}

		@Override
		public final void run() {
			String iconUrl = QuickDialManager.fetchIconUrl(url);
			// When the service gives no icon address, the run ends with nothing delivered and the
			// page stays in requested.
			if (TextUtils.isEmpty(iconUrl)) {
				return;
			}
			Bitmap bitmap = null;
			try {
				byte[] bytes = new HttpClient3().fetchBytes(iconUrl, 1);
				if (bytes != null && bytes.length > 0) {
					// Bytes that do not decode give null from decodeByteArray, the same result as
					// no bytes.
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			String message = "tablet icon " + url + " from " + iconUrl + ": " + (bitmap != null);
			DebugLog.debug();
			if (bitmap != null) {
				loader.handler.post(new DeliverRunnable(loader, callback, bitmap));
			}
		}
	}

	/**
	 * Runs on the main thread: hands the bitmap over, then asks the view to read its rows again,
	 * since a callback such as IconSaveTask stores the icon in the row.
	 */
	static final class DeliverRunnable implements Runnable {
		final TabletIconLoader loader;
		final IconLoadCallback callback;
		final Bitmap bitmap;

		DeliverRunnable(TabletIconLoader loader, IconLoadCallback callback, Bitmap bitmap) {
			this.loader = loader;
			this.callback = callback;
			this.bitmap = bitmap;
		}

		@Override
		public final void run() {
			// The bitmap is set on the callback before onComplete, so onComplete finds it there.
			callback.bitmap = bitmap;
			callback.onComplete();
			// Sent after the callback, so the rows are read only after the icon has been handed
			// over.
			loader.handler.sendEmptyMessage(101);
		}
	}
}
