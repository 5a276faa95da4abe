/*
 * Factory for the controller framework that creates a new OnlineStatisticsTask on each call,
 * passing the context and handler through unchanged.
 */
package com.mx.garralia.statistics2;

import android.content.Context;
import android.os.Handler;

import com.mx.braretro.ControllerFactory;
import com.mx.braretro.MxTask;

public final class StatisticsTaskFactory implements ControllerFactory {
	
	public StatisticsTaskFactory() {
	}
	
	@Override
	public final MxTask createController(Context context, Handler handler) {
		return new OnlineStatisticsTask(context, handler);
	}

}
