/*
 * XML handler that turns each rule start tag into an entry in AddressPanel's shared searchRules
 * map, keyed by the trimmed, lower-cased host. A host seen again merges its keys into the existing
 * rule instead of replacing it.
 */
package com.mx.garralia.baseui;

import android.text.TextUtils;

import com.mx.braretro.xml.XmlParserBase;

import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

final class SearchRuleParser extends XmlParserBase {

	protected SearchRuleParser(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void parseElement(XmlPullParser parser, int event) {
		if (event == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			if (tag.equals("rule")) {
				this.host = parser.getAttributeValue("", "host");
				this.keys = parser.getAttributeValue("", "keys");
				// A rule with an empty host or no keys attribute is skipped, while an empty keys
				// string is accepted.
				if (TextUtils.isEmpty(this.host) || this.keys == null) {
					return;
				}
				this.host = this.host.trim().toLowerCase(Locale.ENGLISH);
				this.keys = this.keys.trim();
				// For example, two rules for "Example.com" with keys "a|b" and "b|c" end up as one
				// rule under "example.com" with keys {a, b, c}.
				if (AddressPanel.searchRules.containsKey(this.host)) {
					final SearchRule rule = AddressPanel.searchRules.get(this.host);
					for (String k : SearchRule.splitKeys(this.keys)) {
						rule.addKey(k);
					}
				} else {
					final SearchRule rule = new SearchRule(this.panel, this.host, this.keys);
					AddressPanel.searchRules.put(rule.getHost(), rule);
				}
			}
		}
	}
	
	String host = "";
	String keys = "";
	final AddressPanel panel;
	String[] keyArray = null;
	ArrayList<String> keyList = new ArrayList<String>();
}
