/*
 * Holds one search rule made of a lower-cased host, the keyword set split from a pipe-separated
 * string, and the id of the first known search engine whose domain appears in the host, or -2 when
 * none matches.
 */
package com.mx.garralia.baseui;

import android.text.TextUtils;

import com.mx.garralia.ChannelManager;
import com.mx.garralia.SearchEngineEntry;

import java.util.HashSet;
import java.util.Locale;

final class SearchRule {

	public SearchRule(AddressPanel owner, String host, String keys) {
		this.panel = owner;
		this.host = "";
		this.keywords = new HashSet<String>();
		this.engineId = -2;
		this.host = host.toLowerCase(Locale.ENGLISH);
		this.keywords = splitKeys(keys);
		// Engine matching uses the host exactly as passed in, not the lower-cased copy stored
		// above.
		this.engineId = findEngineId(host);
	}

	/**
	 * For example, " a|b||c " trims to "a|b||c" and gives {a, b, c}. Empty pieces and duplicates
	 * are dropped, but each piece is not trimmed, so "a| b" keeps " b".
	 */
	public static HashSet<String> splitKeys(String keys) {
		HashSet<String> set = new HashSet<String>();
		String cuttedHost = keys.trim();
		String[] arrayOfString = cuttedHost.split("\\|");
		
		int j = 0;
		for (int i = arrayOfString.length; j < i; j++) {
			String str = arrayOfString[j];
			if (!TextUtils.isEmpty(str)) {
				set.add(str);	
			}
		}
		return set;
	}

	public final void addKey(String key) {
		if (!TextUtils.isEmpty(key)) {
			this.keywords.add(key);
		}		
	}

	private static int findEngineId(String host) {
		int id = -2;
		for (SearchEngineEntry entry : ChannelManager.getInstance().getSearchEngines()) {
			if (host.contains(entry.getDomain())) {
				id = entry.getId();
				break;
			}
		}
		return id;
	}

	public final String getHost() {
		return this.host;
	}

	public final HashSet<String> getKeys() {
		return this.keywords;
	}

	public String name;
	public boolean enabled;
	private String host = "";
	private HashSet<String> keywords = new HashSet<String>();
	int engineId = -2;
	final AddressPanel panel;
}
