/*
 * Plain data holder for one skin's URLs, file paths, package name, source and selection state;
 * equality compares only packageName.
 */
package com.mx.garralia.skin.skincenter;

public final class SkinInfo {

    String url;

    String thumbnailUrl;

    String path;

    String name;

    String thumbnailPath;

    String packageName;

    int source;

    boolean selected = false;

    boolean downloadState = false;

    @Override
    public final boolean equals(Object o) {
        SkinInfo image = (SkinInfo) o;
        return image.packageName.equals(this.packageName);
    }

}
