/*
 * Runnable that, when run, initializes StatisticsManager with the activity's application context
 * rather than the activity itself.
 */
package com.mx.braretro;

import com.mx.garralia.statistics.StatisticsManager;

final class StatisticsInitTask implements Runnable {
	final MxActivity activity;
	StatisticsInitTask(MxActivity activity){
		this.activity = activity;
	}
	
    @Override
    public final void run() {
    	StatisticsManager.getInstance().init(activity.getApplicationContext());
    }
}
