/*
 * Runnable for deferred startup work of the browser activity. It records settings to analytics,
 * prepares and sends the statistics report, starts the network utilities with the activity, and
 * asks the navigation updater to check for updates using the application context.
 */
package com.mx.garralia;

import com.mx.garralia.navigation.NavigationUpdater;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.statistics.AnalyticsTracker;
import com.mx.garralia.statistics.StatisticsManager2;

final class ExtraInitRunnable implements Runnable {

    final MxBrowserActivity activity;
    
    ExtraInitRunnable(MxBrowserActivity activity) {
        super();
        this.activity = activity;
    }
    
    public final void run() {
        trackStart();
    }
    
    private void trackStart() {
        
        
        AnalyticsTracker.getInstance().trackSettings();
	    
        NetworkUtils.prepare();		
		StatisticsManager2.getInstance().prepareReport();
		StatisticsManager2.getInstance().report();		
		
        NetworkUtils.start(activity);   

        NavigationUpdater.getInstance(activity).checkUpdate(activity.getApplicationContext()); 
    }
}
