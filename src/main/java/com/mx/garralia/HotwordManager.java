/*
 * Lazily created singleton that owns one HotwordSourceV2. Creating it starts a refresh, and
 * getHotwords returns the source's weight-ordered items.
 */
package com.mx.garralia;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public final class HotwordManager {

	protected static final String hotwordKey = null;
	
	private HotwordSource source;
	private static HotwordManager instance = null;
    Context context;
	
	private HotwordManager(Context context) {
		this.context = context;
		PreferenceManager.getDefaultSharedPreferences(this.context).getString("hotword_url_key", "");
		source = new HotwordSourceV2(this);
		source.refresh();
	}
	
	/**
	 * The context passed by the first caller is kept for the life of the instance; contexts from
	 * later calls are ignored.
	 */
	public static HotwordManager getInstance(Context context) {
		if(instance == null) {
			instance = new HotwordManager(context);
		}
		return instance;
	}

	public final ArrayList<HotwordItem> getHotwords() {
		return source.getItems();
	}
}
