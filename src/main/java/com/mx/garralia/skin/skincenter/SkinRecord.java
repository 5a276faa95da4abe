/*
 * A plain holder for one skin's data. SkinStoreLoadTask fills it for store entries, and it goes to
 * SkinDatabase when a skin is recorded. Its fields are public and unchecked, so any of them may be
 * null or zero.
 */
package com.mx.garralia.skin.skincenter;

/**
 * One row of the "diyskin" table, as SkinDatabase.findByUrl reads it. source is 0 for a skin
 * made on the phone and not 0 for one fetched from the skin store; downloadState is 0 once its
 * package has been unpacked to path.
 */
public final class SkinRecord {

    /**
     * SkinStoreLoadTask leaves this at 0 and keeps the store's own id only in the thumbnail file
     * name.
     */
    public int id;

    public String name;

    public String path;

    public String thumbnailPath;

    public String url;

    public String thumbnailUrl;

    public int source;

    public boolean selected;

    public int downloadState;

    @Override
    public String toString() {
        // Thumbnails, source and state are left out of the text.
        return "SkinRecord{id=" + id + ", name=" + name + ", url=" + url + ", path=" + path + "}";
    }
}
