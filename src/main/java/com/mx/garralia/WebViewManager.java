/*
 * Hands out WebViews grouped by a string id, and each group gets a WebViewPool the first time it
 * is used. obtainWebView builds and configures a new MxWebViewV8 while the group's pool has fewer
 * than 100 entries; after that it reuses the newest entry. Each hand-out is counted in the entry's
 * refCount, and releaseWebView passes a view back to its group's pool.
 */
package com.mx.garralia;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.SdkProvider;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjMxBrowser;
import com.mx.garralia.util.DebugLog;

import java.util.HashMap;

public class WebViewManager {

	HashMap<String, WebViewPool> groups = new HashMap<String, WebViewPool>();

    Context context = null;

	
	public WebViewManager(Context context) {
	    this.context = context;
	}

	
	public final WebView obtainWebView(String groupId) {

		WebViewPool pool;
		// A null id throws, while an unknown id creates its pool on the spot.
		if(groupId == null) {
			throw new IllegalStateException("not found group id [" + groupId	+ "] on call getWebview");
		} else {
			if((pool = groups.get(groupId)) == null) {
				pool = new WebViewPool(this);
				groups.put(groupId, pool);
			}
		}
		
		WebViewPoolEntry entry;
		// Each call below the limit adds an entry. Once a group holds 100 entries, every further
		// call returns entry 99 and raises its refCount.
		if(pool.pool.size() < 100) {
			WebViewManager mgr = pool.localWebViewManager;
			SdkProvider.getInstance();
			Context context = pool.localWebViewManager.context;
			MxWebView view = new MxWebViewV8(context);
			
			// JS objects are installed only in installJs mode, and nextpage is added when auto
			// next page is on or simple mode is off.
			if(BrowserPreferences.getInstance().jsInstallMode.equals("installJs")) {
	            DebugLog.info();
	            JsInterface.getInstance().installJsObject(view, "guest");
	            JsInterface.getInstance().installJsObject(view, "mmbrowser");
	            JsObjMxBrowser mxBrowser = (JsObjMxBrowser)JsInterface.getInstance().getJsObject("mmbrowser");
	            if(mxBrowser != null) {
	                mxBrowser.setWebView(view);
	            }
	            if( BrowserPreferences.getInstance().autoNextPage ||  !BrowserPreferences.getInstance().simpleMode) {
	                JsInterface.getInstance().installJsObject(view, "nextpage");
	            }
	            JsInterface.getInstance().installJsObject(view, "readdetect");
	            JsInterface.getInstance().installJsObject(view, "MXJSObject");
	        }
			
			view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			BrowserPreferences prefs = BrowserPreferences.getInstance();
			// The view's settings are bound to the preferences and updated from them before
			// initialize runs.
			prefs.bindWebSettings(view.getSettings()).update(prefs, null);
			
			view.initialize();
			
			entry = new WebViewPoolEntry(mgr, view);
			pool.pool.add(entry);
		} else {
			entry = pool.pool.get(pool.pool.size() - 1);
		}
		// The count rises on both paths, so a reused entry counts each holder.
		entry.refCount++;
		
		return entry.webView;
	}

	public final void releaseWebView(String groupId, WebView windows) {
		final WebViewPool pool;
		// Releasing for an unknown group throws; it does not create a pool.
		if((pool = groups.get(groupId)) == null) {
			throw new IllegalStateException("not found group id ["+groupId+"] on call freeWebview");		
		}
		pool.release(windows);
	}


}
