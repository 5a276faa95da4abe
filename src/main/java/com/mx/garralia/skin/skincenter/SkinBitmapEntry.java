/*
 * Pairs a cache key with a weak reference to its bitmap, so the garbage collector can free the
 * bitmap while the entry stays; getBitmap then returns null.
 */
package com.mx.garralia.skin.skincenter;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

final class SkinBitmapEntry {

    final OfficialSkinViewWrapper owner;

    public String key;

    WeakReference<Bitmap> bitmapRef;

    public SkinBitmapEntry(OfficialSkinViewWrapper owner, String key, Bitmap bitmap) {
        this.owner = owner;
        this.key = key;
        bitmapRef = new WeakReference<>(bitmap);
    }

    public final Bitmap getBitmap() {
        return bitmapRef.get();
    }

}
