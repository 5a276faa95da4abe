/*
 * Holds WebView settings for older platform levels and applies them to a WebSettings object.
 * Defaults come from the field initializers and the constructor. initialize derives storage paths
 * under the app's private directories, the app cache size from an AppCache, and a page cache
 * capacity from the device memory class. applyPreferences overwrites zoom, plugin, overview and
 * reflow choices from shared preferences. applySettings pushes the current values, so it must run
 * after the other two for their values to take effect.
 */
package com.mx.garralia.multiplesdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

import com.mx.garralia.AppCache;
import com.mx.garralia.CacheDbSizeSource;
import com.mx.garralia.StatFsStorageSpace;
import com.mx.garralia.util.ReflectUtils;
import com.mx.garralia.util.ReflectionException;

public class LegacyWebSettings implements WebSettingsConfig {

	/**
	 * Read from the "enable_auto_reflow" preference and never passed to WebSettings here; callers
	 * read the field directly.
	 */
	public boolean autoReflowEnabled = true;

	/**
	 * Field initializers run before the constructor body, so these assignments give zoomDensity
	 * and pluginState their non-null defaults and set the others to their declared values again.
	 */
	public LegacyWebSettings() {
		zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		pluginState = WebSettings.PluginState.ON_DEMAND;
		loadWithOverview = true;
		appCacheEnabled = true;
		databaseEnabled = true;
		domStorageEnabled = true;
		geolocationEnabled = true;
		appCacheMaxSize = Long.MAX_VALUE;
		pageCacheCapacity = 5;
	}

	private WebSettings.ZoomDensity zoomDensity = null;
	private WebSettings.PluginState pluginState = null;
	private boolean loadWithOverview = true;
	private boolean appCacheEnabled = true;
	private boolean databaseEnabled = true;
	private boolean domStorageEnabled = true;
	private boolean geolocationEnabled = true;
	private long appCacheMaxSize = Long.MAX_VALUE;
	private int pageCacheCapacity = 5;

	/**
	 * Null until initialize runs; applySettings passes them on as they stand.
	 */
	private String appCachePath = null;
	private String databasePath = null;
	private String geolocationPath = null;

	@Override
	public void applySettings(WebSettings settings) {
		settings.setDefaultZoom(zoomDensity);
		settings.setPluginState(pluginState);
		settings.setDatabaseEnabled(databaseEnabled);
		settings.setDomStorageEnabled(domStorageEnabled);
		// Both hidden members are reached by reflection inside one try. If setting the field
		// fails, the page cache call is skipped, the exception is printed, and the remaining
		// settings are still applied.
		try {
			ReflectUtils.setFieldValue(WebSettings.class, settings, "mWorkersEnabled", true);
			ReflectUtils.invokeMethod(WebSettings.class, settings, "setPageCacheCapacity",
					new Class<?>[] { int.class }, new Object[] { pageCacheCapacity });
		} catch (ReflectionException e) {
			e.printStackTrace();
		}
		settings.setGeolocationEnabled(geolocationEnabled);
		settings.setAppCacheEnabled(appCacheEnabled);
		settings.setAppCacheMaxSize(appCacheMaxSize);
		settings.setAppCachePath(appCachePath);
		// The cache mode is always LOAD_DEFAULT, whatever the other fields hold.
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDatabasePath(databasePath);
		settings.setLoadWithOverviewMode(loadWithOverview);
		settings.setGeolocationDatabasePath(geolocationPath);
	}

	/**
	 * Created in initialize; getCache returns null before that.
	 */
	private AppCache cache;

	@Override
	public final void initialize(Context context) {
		// getDir creates the directory if it is absent, and mode 0 is MODE_PRIVATE.
		appCachePath = context.getDir("appcache", 0).getPath();
		cache = new AppCache(context, new StatFsStorageSpace(appCachePath), new CacheDbSizeSource(appCachePath));
		// The size computed by AppCache replaces the Long.MAX_VALUE default.
		appCacheMaxSize = cache.getCacheSize();
		databasePath = context.getDir("databases", 0).getPath();
		geolocationPath = context.getDir("geolocation", 0).getPath();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is the per-app heap limit in megabytes. For example, a class of 24
		// gives a capacity of 5, while 16 or less gives 1.
		int memoryClass = manager.getMemoryClass();
		// page cache size depends on the available heap
		if (memoryClass > 16) {
			pageCacheCapacity = 5;
		} else {
			pageCacheCapacity = 1;
		}
	}

	@Override
	public final void applyPreferences(SharedPreferences sp) {
		// "far" and "medium" map to their densities. Any other stored string gives CLOSE, while a
		// missing key falls back to "medium".
		String defaultZoom = sp.getString("default_zoom", "medium");
		if (defaultZoom.equals("far"))
			zoomDensity = WebSettings.ZoomDensity.FAR;
		else if (defaultZoom.equals("medium"))
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		else
			zoomDensity = WebSettings.ZoomDensity.CLOSE;

		// "on" and "off" map directly; every other value, including the "demand" default, gives
		// ON_DEMAND.
		String flashControls = sp.getString("flash_controls", "demand");
		if (flashControls.equals("on"))
			pluginState = WebSettings.PluginState.ON;
		else if (flashControls.equals("off"))
			pluginState = WebSettings.PluginState.OFF;
		else
			pluginState = WebSettings.PluginState.ON_DEMAND;

		// The current field values act as defaults, so a missing key keeps whatever was set
		// before.
		loadWithOverview = sp.getBoolean("load_page", loadWithOverview);

		autoReflowEnabled = sp.getBoolean("enable_auto_reflow", autoReflowEnabled);

	}

	public final AppCache getCache() {
		return cache;
	}
}
