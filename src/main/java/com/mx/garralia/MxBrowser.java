/*
 * Sets up the browser's process-wide singletons in two stages. onCreate runs once per process: it
 * keeps the application context in a static field for getAppContext, registers the exception
 * handler, drops expired cookies and initializes preferences, config, analytics, skins,
 * broadcasts, the main-thread handler, cloud, accounts and the database helper. initialize is the
 * heavier second stage and is called from outside this class; mainInitDone makes repeat calls do
 * nothing until resetInitialized clears it. onTerminate closes the databases and detaches the
 * reader listeners.
 */
package com.mx.garralia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.mx.account.AccountManager;
import com.mx.garralia.addons.AddonLoader;
import com.mx.garralia.addons.AddonListener;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.bookmark.BookmarkDb;
import com.mx.garralia.bookmark.BookmarkSync;
import com.mx.garralia.history.HistoryDatabase;
import com.mx.garralia.cloud.CloudManager;
import com.mx.garralia.cloud.resend.ResendManager;
import com.mx.garralia.navigation.reader.ReaderManager;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.readmode.JsObjReadDetect;
import com.mx.garralia.readmode.JsObjReadNext;
import com.mx.garralia.statistics.AnalyticsTracker;
import com.mx.garralia.statistics.StatisticsManager2;
import com.mx.garralia.statistics2.StatisticsTaskFactory;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.MainThreadHandler;
import com.mx.braretro.SkinResourceManager;
import com.mx.cyvonor.JsControl;
import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjAppcenter;
import com.mx.cyvonor.JsObjGuestSignIn;
import com.mx.cyvonor.JsObjMxBrowser;
import com.mx.cyvonor.JsObjNextPage;
import com.mx.trace.ExceptionHandler;
import com.mx.garralia.util.DebugLog;
import com.mx.util.StartupTracker;

public class MxBrowser extends Application {
	/**
	 * Guards the body of initialize. onCreate and resetInitialized clear it, and initialize sets
	 * it only after its last step, so if a step throws, the next call starts again from the top.
	 */
	private boolean mainInitDone=false;

	/**
	 * Static so getAppContext works from code that has no Context; it is null until onCreate has
	 * run.
	 */
	private static Context appContext;
	/**
	 * Set true at the start of every initialize call, even when the body is skipped; this class
	 * never clears it.
	 */
	public static boolean initialized=false;
	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.verbose();
		 
		appContext = getApplicationContext(); 
		mainInitDone=false;
		ExceptionHandler.register(appContext);
		
		// A disk I/O failure in the cookie database is only logged, so startup goes on without the
		// expired-cookie cleanup.
		try {

			// CookieSyncManager requires createInstance before its getInstance can be used.
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeExpiredCookie();
		} catch (SQLiteDiskIOException e) {
			e.printStackTrace();
		}
		
		// The store is bound to this context first, then defaults are applied to it.
		BrowserPreferences.getInstance().init(this);
		BrowserPreferences.getInstance().initDefaults(this);
		AppConfig.getInstance().init(this);

		AnalyticsTracker.getInstance().init(this);
		DebugLog.verbose();
		
		new EmptyAsyncTask((byte) 0).execute();

		// Network state is sampled once here; initialize reads this same flag to decide whether to
		// request server config.
		AppConfig.networkAvailable = NetworkUtils.isNetworkAvailable(appContext);

		SkinResourceManager.getInstance().setContext(this);
		ActionBroadcastManager.getInstance().init(this);
		StatisticsTaskFactory sf = new StatisticsTaskFactory();
		MainThreadHandler.getInstance().init(this, sf);

		// enable html5 notification
		WebView.enablePlatformNotifications();
		CloudManager.getInstance().setContext(MxBrowser.this);
		AccountManager.getInstance().init(this, "mxbrowser_default.db", "mxbrowser_");
		BrowserDatabaseHelper.getInstance().init(this);
		StartupTracker.finish();
	}
	public final void initialize() {
		initialized=true;
		if(!mainInitDone){

			DebugLog.debug();
			// Both bridges are initialized before anything is registered with JsInterface below.
			JsInterface.getInstance().init(this);
			JsControl.getInstance().init(this);

			// register built-in js objects
			JsInterface.getInstance().registerJsObject("showunderline");
			JsInterface.getInstance().registerJsObject("hiderunderline");
			JsInterface.getInstance().registerJsObject("nightmode");
			JsInterface.getInstance().registerJsObject("daytimemode");
			JsInterface.getInstance().registerJsObject("readutils");
			JsInterface.getInstance().registerJsObject("readmobile");
			JsInterface.getInstance().registerJsObject("readpc");
			JsInterface.getInstance().registerJsObject("readnight");
			JsInterface.getInstance().registerJsObject("applicationcenter");
			JsInterface.getInstance().registerJsObject("webviewinit");
			JsObjMxBrowser jsob = new JsObjMxBrowser(this);
			JsInterface.getInstance().registerJsObject(jsob);

			JsObjGuestSignIn ob = new JsObjGuestSignIn();
			JsInterface.getInstance().registerJsObject(ob);

			JsObjNextPage nextpage = new JsObjNextPage("nextpage", this);
			JsInterface.getInstance().registerJsObject(nextpage);

			JsObjReadDetect readdetect = new JsObjReadDetect("readdetect", this);
			JsInterface.getInstance().registerJsObject(readdetect);

			JsObjReadNext readnext = new JsObjReadNext("readnext", this);
			JsInterface.getInstance().registerJsObject(readnext);
			String jsname = "MXJSObject";
			JsObjAppcenter appcenter = new JsObjAppcenter(jsname, this);
			JsInterface.getInstance().registerJsObject(appcenter);
			
			AddonListener listener = new AddonListener();
			AddonManager.getInstance().init(this, listener);
			AddonLoader al = AddonLoader.getInstance();
			al.init(this);

			UserAgentManager.getInstance().init(getApplicationContext());
			UserAgentManager.getInstance().loadSpecialUaSites();
			
			BookmarkSync sync = BookmarkSync.getInstance(this);
			sync.scheduleSync();
			// The WebView keeps the icons of the stored bookmarks' pages.
			BookmarkDb.initialize();
			// History: the status marks of the last run, then trimming to the kept number of rows.
			HistoryDatabase.scheduleStartupTasks();

			AppSettings.getInstance().init(this);
			String configurl = AppConfig.getConfigHost();
			// If serverUrl is empty, or does not contain the host from getConfigHost, AppConfig is
			// initialized again so that configUrl is recomputed before the refresh below uses it.
			if (TextUtils.isEmpty(AppConfig.serverUrl)
					|| !AppConfig.serverUrl.contains(configurl)) {
				DebugLog.debug();
				AppConfig.getInstance().init(appContext);
				String msg = "config url reinited,now config url="+ AppConfig.configUrl;
				DebugLog.debug();
			}
			// reset pref_server_config_has_loaded to false
			BrowserPreferences.getInstance().putBoolean("pref_server_config_has_loaded", false);
			// With no network at onCreate time, no refresh is requested and the flag stays false.
			if (AppConfig.networkAvailable) {
				AppSettings.getInstance().refreshConfig(AppConfig.configUrl, true, AppConfig.getInstance().getClientInfo());
			}

			StatisticsManager2.getInstance().init(this);
			
			CacheManager.getInstance().init(this);
			ReaderManager.getInstance(this);

			// Persists the preference writes above, including the cleared flag.
			BrowserPreferences.getInstance().commit();

			CloudManager.getInstance().init(getApplicationContext());
			
		   // fire start broadcast
		   Intent start=new Intent("com.mx.garralia.BROWSER_START");
		   ActionBroadcastManager.getInstance().sendGlobalBroadcast(start);
		   
		   ResendManager.getInstance().setContext(this);
		   // Set last, so a failure in any earlier step leaves the stage to be rerun.
		   mainInitDone=true;
		}
	}


	public static Context getAppContext(){
		return appContext;
	}
	/**
	 * Clears only mainInitDone, so the next initialize repeats the whole second stage, registering
	 * the JS objects and scheduling sync again; initialized stays true.
	 */
	public final void  resetInitialized(){
		mainInitDone=false;
	}
    @Override
    public void onTerminate(){
    	super.onTerminate();
    	// Databases are closed first, then the broadcast manager is destroyed, then the reader
    	// listeners are cleared.
    	BrowserDatabaseHelper.getInstance().closeAll();
    	ActionBroadcastManager.getInstance().destroy();
    	// The home page's reader tiles and badge read the databases closed above.
    	ReaderManager.getInstance(this).setRefreshListener(null);
    	ReaderManager.getInstance(this).setListener(null);
    }

}
