/*
 * Caches skin bitmaps by key as a list of weakly held entries, asking the owner wrapper to load a
 * bitmap on a miss or after it has been collected. Lookups scan the list in order.
 */
package com.mx.garralia.skin.skincenter;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class SkinBitmapCache {

    final OfficialSkinViewWrapper owner;

    private ArrayList<SkinBitmapEntry> entries;

    public SkinBitmapCache(OfficialSkinViewWrapper owner) {
        this.owner = owner;

        entries = new ArrayList<>();
    }

    public final Bitmap getBitmap(String key) {
        for (SkinBitmapEntry entry : entries) {
            if (entry.key.equals(key)) {
                Bitmap bitmap = entry.getBitmap();
                // Reload when the weakly held bitmap was collected
                if (bitmap == null) {
                    // The existing entry is reused and only its reference is replaced.
                    bitmap = owner.loadBitmap(key);
                    entry.bitmapRef = new WeakReference<>(bitmap);
                    bitmap = entry.getBitmap();
                }
                return bitmap;
            }
        }
        // On a miss the bitmap is loaded once; a null result is returned without adding an entry,
        // so the next call tries the load again.
        Bitmap bitmap = owner.loadBitmap(key);
        if (bitmap != null) {
            SkinBitmapEntry newEntry = new SkinBitmapEntry(owner, key, bitmap);
            entries.add(newEntry);
        } else {
            bitmap = null;
        }
        return bitmap;

    }

}
