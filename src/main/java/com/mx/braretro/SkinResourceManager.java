/*
 * Looks up drawables, colors, dimensions, strings and animations in the currently chosen skin
 * package. Each local resource id is translated by entry name and type into that package. When the
 * package or the entry is missing, the lookup falls back to the app's own resources. A single
 * shared instance is used, and setContext must be called before any lookup because every path
 * reads the stored context. Packages that could not be resolved are remembered, so later lookups
 * skip createPackageContext for them until clearUnresolvedPackage removes the name.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.BitmapHelper;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.R;

/**
 * 从皮肤包中加载资源，找不到时使用默认资源
 * 
 */
public final class SkinResourceManager {
    private SkinResourceManager() {
    };

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static SkinResourceManager getInstance() {
        if (instance == null) {
            instance = new SkinResourceManager();
        }
        return instance;
    }

    /**
     * The stored context defines the app's own package, the source of the "skin" preferences and
     * the fallback resources.
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * The name is removed through the iterator, which avoids a ConcurrentModificationException
     * during the loop. The next lookup of that package then tries createPackageContext again.
     */
    public final void clearUnresolvedPackage(final String packageName) {
        for (Iterator<String> it = unresolvedPackages.iterator(); it.hasNext();) {
            String name = it.next();
            if (name.equals(packageName)) {
                it.remove();
            }
        }
    }

    /**
     * Linear search by equals over the remembered names.
     */
    public final boolean isUnresolvedPackage(final String packageName) {
        for (String name : unresolvedPackages) {
            if (name.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the app context when the name is the app's own package, is already recorded as
     * unresolved, or cannot be found now. In the last case, the name is also recorded. Otherwise,
     * it returns a context for the skin package, created with its code included.
     */
    private Context getPackageContext(final String packageName) {
        if (packageName.equals(this.context.getPackageName())) {
            return this.context;
        }

        try {

            if (isUnresolvedPackage(packageName)) {
                String message = "not found packatge:" + packageName
                        + "use defualt package";
                DebugLog.warn();
                return this.context;
            }

            Context context = this.context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY
                            | Context.CONTEXT_INCLUDE_CODE);

            return context;
        } catch (PackageManager.NameNotFoundException e) {
            String message = "not found packatge:" + packageName;
            DebugLog.warn();
            // This check keeps the list free of duplicate names.
            if (!isUnresolvedPackage(packageName)) {
                this.unresolvedPackages.add(packageName);
            }

            return this.context;
        }
    }

    /**
     * The chosen skin's package, kept as "default_skin_name" in the "skin" preferences (SkinPrefs),
     * so the choice holds after a restart; the app's own package while none was chosen.
     */
    public final String getSkinPackageName() {
        SharedPreferences prefs = this.context.getSharedPreferences("skin",
                Context.MODE_PRIVATE);
        return prefs.getString("default_skin_name", this.context.getPackageName());
    }

    /**
     * Returns the id of the same-named entry in the skin package. If the skin is the app itself or
     * is unresolved, the input id is returned. If the skin lacks the entry, the result is 0, with
     * no fallback here.
     */
    public final int getLocalResourceId(final int resId) {
        Context context = getPackageContext(getSkinPackageName());
        return remapResourceId(context, resId);
    }

    /**
     * Returns the skin package's Resources, or the app's own when the package cannot be resolved.
     */
    public final Resources getPackageResources() {
        return getPackageContext(getSkinPackageName()).getResources();
    }

    /**
     * Maps ids by name. For example, an id whose entry is "skin_name" of type "string" becomes the
     * skin package's string/skin_name id. getIdentifier returns 0 when the entry is absent, which
     * the callers test as id <= 0. The identity test works because getPackageContext returns the
     * stored context object itself for the app's own package.
     */
    private int remapResourceId(final Context otherContext, final int resId) {
        if (otherContext != this.context) {
            String resName = this.context.getResources().getResourceEntryName(
                    resId);
            String defType = this.context.getResources().getResourceTypeName(
                    resId);
            return otherContext.getResources().getIdentifier(resName, defType,
                    otherContext.getPackageName());
        } else {
            return resId;
        }
    }

    /**
     * Reads skin_name from any given package, not only the current skin, and falls back to the
     * app's own skin_name when that package lacks it.
     */
    public final String getPackageString(final String packageName) {
        Context context = getPackageContext(packageName);
        int id = remapResourceId(context, R.string.skin_name);
        if (id <= 0) {
            String message = "not found resource id in package:" + packageName
                    + "use default context";
            DebugLog.warn();
            return this.context.getString(R.string.skin_name);
        }

        return context.getString(id);
    }

    /**
     * 夜间模式下对图片做亮度处理
     */
    public final Drawable getDrawable(final int resId) {
        String packageName = getSkinPackageName();
        Drawable drawable = loadDrawable(packageName, resId);
        // The night-mode flag is read on each call, so a change takes effect on the next lookup.
        boolean nightModeFlag = BrowserPreferences.getInstance().nightMode;

        // In night mode, the drawable is loaded again and the brightness-adjusted result is
        // returned instead of the first load.
        if (nightModeFlag) {
            // change the brightness of specify drawable
            return com.mx.garralia.webutil.NetworkUtils
                    .adjustBrightness(loadDrawable(packageName, resId));
        }

        return drawable;
    }

    /**
     * Falls back to the app's own drawable under the original id when the skin has no entry of
     * that name and type.
     */
    private Drawable loadDrawable(final String packageName, final int resId) {
        Context context = getPackageContext(packageName);
        int id = remapResourceId(context, resId);
        Drawable dr = null;
        if (id <= 0) {
            String message = "not found resource id in package:" + packageName
                    + "use default context";
            DebugLog.warn();
            dr = this.context.getResources().getDrawable(resId);
        } else {
            dr = context.getResources().getDrawable(id);
        }

        return dr;
    }

    /**
     * Returns the tab_overlap dimension in pixels, using the skin's value when the skin defines
     * one.
     */
    public final int getDefaultDimension() {
        String packageName = getSkinPackageName();
        Context context = getPackageContext(packageName);
        int id = remapResourceId(context, R.dimen.tab_overlap);
        if (id <= 0) {
            String message = "not found resource id in package:" + packageName
                    + "use default context";
            DebugLog.warn();
            return this.context.getResources().getDimensionPixelSize(
                    R.dimen.tab_overlap);
        }

        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Uses the same lookup as loadDrawable: the skin's color when the entry exists, otherwise the
     * app's color for the original id.
     */
    public final int getColor(final int resId) {
        String packageName = getSkinPackageName();

        Context context = getPackageContext(packageName);
        int id = remapResourceId(context, resId);
        int color = 0;
        if (id <= 0) {
            String message = "not found resource id in package:" + packageName
                    + "use default context";
            DebugLog.warn();
            color = this.context.getResources().getColor(resId);
        } else {
            color = context.getResources().getColor(id);
        }

        return color;
    }

    /**
     * Parses the animation XML from the skin, or from the app when the skin lacks it. A missing
     * resource, malformed XML or a read error is printed and null is returned, so callers must
     * handle null.
     */
    public final Drawable getAnimationDrawable(final int resId) {
        String packageName = getSkinPackageName();
        Drawable dr = null;
        try {
            Context context = getPackageContext(packageName);
            int id = remapResourceId(context, resId);

            if (id <= 0) {
                String message = "not found resource id in package:" + packageName
                        + "use default context";
                DebugLog.warn();
                dr = AnimationDrawable.createFromXml(this.context
                        .getResources(), this.context.getResources()
                        .getAnimation(resId));

            } else {
                dr = AnimationDrawable.createFromXml(context.getResources(),
                        context.getResources().getAnimation(id));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dr;
    }

    /**
     * True when the chosen skin is the DIY skin package.
     */
    public final boolean isDiySkin() {
        String packageName = getSkinPackageName();
        return packageName != null
                && "com.mx.garralia.skin.diy".equals(packageName);
    }

    /**
     * Uses the picture path stored under "diy_skin_pic" in the "skin" preferences. With no path,
     * or when both decodes fail, it returns the DIY package's diy_skin_background, or the app's
     * own when that package is unresolved.
     */
    public final Drawable getDiySkinDrawable() {
        SharedPreferences prefs = this.context.getSharedPreferences("skin",
                Context.MODE_PRIVATE);
        String picPath = prefs.getString("diy_skin_pic", null);
        if (picPath == null || "".equals(picPath)) {
            return loadDrawable("com.mx.garralia.skin.diy",
                    R.drawable.diy_skin_background);
        } else {
            Bitmap bitmap = null;
            // A failed or null decodeFile is retried once at half width and height, e.g.
            // 1080x1920 becomes 540x960.
            try {
                // Catching Throwable here also covers an OutOfMemoryError raised while decoding a
                // large image.
                bitmap = BitmapFactory.decodeFile(picPath);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                // 解码失败时降采样重试
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(picPath, opts);
            }
            if (bitmap == null) {
                return loadDrawable("com.mx.garralia.skin.diy",
                        R.drawable.diy_skin_background);
            }

            Display display = ((WindowManager) this.context
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // getOrientation gives the display rotation. At 90 or 270 degrees, the bitmap is
            // scaled to the screen width and height reported by NetworkUtils; otherwise it keeps
            // its decoded size.
            int orientation = display.getOrientation();
            String message = "orientation: " + orientation;
            DebugLog.debug();
            if (orientation == Surface.ROTATION_90
                    || orientation == Surface.ROTATION_270) {
                float h = NetworkUtils.getScreenHeight(this.context);
                float w = NetworkUtils.getScreenWidth(this.context);
                bitmap = BitmapHelper.scale(bitmap, (int) w, (int) h);
            }

            return new BitmapDrawable(bitmap);
        }
    }

    private Context context;
    private static SkinResourceManager instance = null;
    /**
     * Names whose createPackageContext failed; they are kept for the life of the singleton unless
     * cleared.
     */
    private List<String> unresolvedPackages = new ArrayList<String>();
}
