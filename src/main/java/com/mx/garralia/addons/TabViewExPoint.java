/*
 * Extension point for an add-on view shown as a browser tab. AddonLoader creates it from the
 * add-on's two string resources, and launch asks the browser activity to open the pattern as a
 * URL. BrowserClientViewWrapper hosts the view that AndroidAddon.createView builds from the class
 * name. Title and icon come from the add-on package's application info.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.mx.braretro.MxActivity;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabListener;

import java.util.HashMap;

/**
 * The "main_view" extension point: an add-on view that the browser shows as a tab for the URLs
 * that start with, or match, its URL pattern (see ClientViewManager).
 */
public class TabViewExPoint extends AddonBase {

    private final String clientViewClass;

    private final String urlPattern;

    TabViewExPoint(AndroidAddon owner, String clientViewClass, String urlPattern) {
        // Id and type are fixed, so each loaded package adds at most one of these, and
        // getAddonsByType("main_view") finds it.
        this.id = "main_view";
        this.type = "main_view";
        this.owner = owner;
        this.clientViewClass = clientViewClass;
        this.urlPattern = urlPattern;
    }

    /** The add-on's view class, made by AndroidAddon.createView. */
    public String getClientViewClass() {
        return clientViewClass;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public AndroidAddon getAddon() {
        return owner;
    }

    /** The add-on application's label. */
    @Override
    public String getTitle() {
        Context context = owner.getContext();
        // The add-on's own context supplies the application info, so the label is the add-on's
        // rather than the browser's.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @Override
    public Drawable getIcon() {
        Context context = owner.getContext();
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /** Opens the view's URL pattern in a new tab of the browser. */
    @Override
    public void launch(Context context, HashMap parameter) {
        Intent intent = new Intent("com.mx.garralia.OPEN_IN_NEW");
        intent.setData(Uri.parse(urlPattern));
        intent.putExtra("appid", "com.mx.garralia.local");
        // The explicit class sends the intent to the browser's own activity, and
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
        intent.setClassName(context, MxBrowserActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A browser tab that holds an add-on's view. The view draws its own content, so a URL given
     * to the tab is only kept as the tab's URL; the title is the add-on's label.
     */
    public static class BrowserClientViewWrapper extends MxBrowserClientView {

        /**
         * Used only to read the add-on's label for the title.
         */
        private final Context addonContext;

        public BrowserClientViewWrapper(MxActivity<?> activity, View view, Context addonContext, TabListener listener) {
            super(activity, listener);
            this.addonContext = addonContext;
            // The add-on view fills the whole tab.
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void doLoadUrl(String url) {
        }

        @Override
        public String getTitle() {
            return addonContext.getApplicationInfo().loadLabel(addonContext.getPackageManager()).toString();
        }
    }
}
