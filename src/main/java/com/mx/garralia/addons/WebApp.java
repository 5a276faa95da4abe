/*
 * Folder-backed extension point whose id and title are the folder name. Its icon is decoded from
 * icon.png on every call and is null when that file is missing or unreadable, and launch opens
 * index.html as a file: URL.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.mx.garralia.webutil.NetworkUtils;

import java.io.File;
import java.util.HashMap;

/**
 * An installed web app: a folder of AddonLoader.getWebAppFolder() with its start page index.html
 * and its icon icon.png, offered in the tab menu under the folder's name. It has no add-on
 * package, so its owner is null.
 */
final class WebApp extends AddonBase {

    private final File folder;

    WebApp(File folder) {
        this.folder = folder;
        id = folder.getName();
        type = "c_menu_tab";
    }

    @Override
    public String getTitle() {
        return folder.getName();
    }

    @Override
    public Drawable getIcon() {
        return Drawable.createFromPath(new File(folder, "icon.png").getPath());
    }

    /** Opens the start page in a new tab. */
    @Override
    public void launch(Context context, HashMap parameter) {
        // Uri.fromFile escapes the path, so folder names with spaces still give a valid URL.
        NetworkUtils.openUrl(Uri.fromFile(new File(folder, "index.html")).toString(), true, context);
    }
}
