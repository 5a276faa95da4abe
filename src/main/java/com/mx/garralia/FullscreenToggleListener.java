/*
 * Float-button callbacks for the active tab and for fullscreen mode. Start stops the tab loading,
 * retry reloads it and stop exits fullscreen. A long press switches between auto and complete
 * fullscreen and keeps the two BrowserPreferences flags in step.
 */
package com.mx.garralia;

import android.widget.Toast;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.widget.FloatButtonCallbacks;

final class FullscreenToggleListener implements FloatButtonCallbacks {

    final MxBrowserActivity activity;
    
    FullscreenToggleListener(MxBrowserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        WebTab activiatedTab = activity.getViewManager().getActiveClient();
    	activiatedTab.stopLoading();
    }
    
    @Override
    public final void onRetry() {
        WebTab activiatedTab = activity.getViewManager().getActiveClient();
    	activiatedTab.reload();
    }

    @Override
    public final void onLongPress() {
        // A long press only flips between the two modes: complete goes to auto and auto goes to
        // complete, and each branch sets one flag true and the other false. If neither flag is
        // set, nothing happens.
        if(BrowserPreferences.getInstance().completeFullscreen) {
        	activity.getMainFrame().enterAutoFullscreen();
			BrowserPreferences.getInstance().autoFullscreen = true;
        	BrowserPreferences.getInstance().completeFullscreen = false;
		    Toast.makeText(activity, "enter auto fullscreen mode", Toast.LENGTH_LONG).show();
        } else {
        	if(BrowserPreferences.getInstance().autoFullscreen) {
        		activity.getMainFrame().enterCompleteFullscreen();
        		BrowserPreferences.getInstance().autoFullscreen = false;
            	BrowserPreferences.getInstance().completeFullscreen = true;
        		Toast.makeText(activity, "enter complete fullscreen mode", Toast.LENGTH_LONG).show();
			}
        }       
    }
    
    @Override
    public final void onStop() {
    	activity.getMainFrame().exitFullscreen(true);
    }
}
