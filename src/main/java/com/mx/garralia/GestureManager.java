/*
 * Holds the gesture list for the whole process, which reload rebuilds from a GestureInflater and
 * getGestures returns as the same list object.
 */
package com.mx.garralia;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手势管理器
 * 
 */
public final class GestureManager {

	private static List<GestureEntry> gestures = new ArrayList<GestureEntry>();
	/**
	 * Computed once, when the class loads, from AppConfig's storage path.
	 */
	public final static File gesturesDir = new File(AppConfig.getInstance().storagePath, "MxGestures");
	
	
	/**
	 * 重新加载
	 */
	public static void reload(Context context) {
		// The clear and refill happen while holding the list's lock, so another reload cannot
		// interleave with them.
		synchronized (gestures) {		
			GestureInflater inflater = new GestureInflater(context);
			gestures.clear();
			inflater.inflate(gestures);
		}
	}

	/**
	 * 获取手势列表
	 */
	public static List<GestureEntry> getGestures() {
		return gestures;
	}
	
}
