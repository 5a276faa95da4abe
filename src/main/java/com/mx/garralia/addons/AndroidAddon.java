package com.mx.garralia.addons;

import android.content.Context;
import android.content.pm.PackageManager;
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
     * Makes an instance of the add-on's view class cls, which must have a (Context) constructor,
     * with the add-on's context.
     */
    public View createView(String cls) throws ClassNotFoundException, NoSuchMethodException,
            InstantiationException, IllegalAccessException, InvocationTargetException {
        Class<?> c = context.getClassLoader().loadClass(cls);
        return (View) c.getConstructor(Context.class).newInstance(context);
    }
}
