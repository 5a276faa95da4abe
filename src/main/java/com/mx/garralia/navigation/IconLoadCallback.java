/*
 * Subclasses read bitmap inside onComplete, since the loader sets the field just before calling
 * it.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;

/**
 * Told when a site icon asked for through TabletIconLoader.loadIcon has come in. The loader sets
 * bitmap, never to null, and then calls onComplete on the main thread; a failed load calls
 * nothing.
 */
abstract class IconLoadCallback {
	Bitmap bitmap;

	public abstract void onComplete();
}
