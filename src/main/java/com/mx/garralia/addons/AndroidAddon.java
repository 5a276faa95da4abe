/*
 * Wraps one installed package through a context created for it. Resources are then looked up by
 * name in that package, and its classes can be loaded and instantiated inside this process.
 * Construction fails with NameNotFoundException when the package is absent, which AddonLoader.load
 * treats as no add-on.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.InvocationTargetException;

/**
 * An add-on that is an installed Android package. Its classes and resources are reached through a
 * context made for that package.
 */
public class AndroidAddon {

    private final String packageName;

    private final Context context;

    AndroidAddon(Context appContext, String packageName) throws PackageManager.NameNotFoundException {
        this.packageName = packageName;
        // CONTEXT_INCLUDE_CODE gives a class loader for the package's code, which createView
        // needs; CONTEXT_IGNORE_SECURITY allows that code to be loaded despite the usual security
        // restrictions.
        this.context = appContext.createPackageContext(packageName,
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
    }

    public String getPackageName() {
        return packageName;
    }

    /** The add-on package's own context. */
    public Context getContext() {
        return context;
    }

    /**
     * The intent category of the extension point id: a component that offers the point declares
     * it next to the action "com.mx.intent.action.PLUGIN".
     */
    public static String getCategory(String id) {
        return "com.mx.intent.category." + id;
    }

    /** The add-on's drawable resource named key, or null when it has none. */
    public Drawable loadDrawable(String key) {
        Resources res = context.getResources();
        int id = res.getIdentifier(key, "drawable", packageName);
        return id == 0 ? null : res.getDrawable(id);
    }

    /** The add-on's string resource named key, or null when it has none. */
    public CharSequence loadText(String key) {
        Resources res = context.getResources();
        int id = res.getIdentifier(key, "string", packageName);
        return id == 0 ? null : res.getText(id);
    }

    /**
     * Makes an instance of the add-on's view class cls, which must have a (Context) constructor,
     * with the add-on's context.
     */
    public View createView(String cls) throws ClassNotFoundException, NoSuchMethodException,
            InstantiationException, IllegalAccessException, InvocationTargetException {
        // The add-on's own class loader is needed, because the app's loader cannot see classes in
        // another package.
        Class<?> c = context.getClassLoader().loadClass(cls);
        // The view is built with the add-on's context, so it resolves the add-on's resources
        // rather than the browser's.
        return (View) c.getConstructor(Context.class).newInstance(context);
    }
}
