/*
 * Base of every extension point. Subclasses supply the title, icon and launch behaviour, and the
 * package-private fields id, type and owner are set directly by their constructors or by
 * AddonLoader.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * One extension point that an add-on offers the browser: a menu entry, a tab view and so on. id
 * names the point inside its add-on (for example "main_view"), type says where the browser uses
 * it, and owner is the add-on package that declares it.
 */
public abstract class AddonBase {

    String id;

    String type;

    AndroidAddon owner;

    /**
     * AddonManager.getAddonsByType matches points on this value.
     */
    public String getType() {
        return type;
    }

    public abstract String getTitle();

    public abstract Drawable getIcon();

    /**
     * parameter may hold "url" and "title", or be null.
     */
    public abstract void launch(Context context, HashMap parameter);
}
