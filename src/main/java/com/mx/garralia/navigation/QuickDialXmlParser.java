/*
 * Turns a quick dial XML feed into a list of QuickDialItemData, with parseElement called once per
 * pull-parser event. A start tag named item creates currentItem and fills it from the tag's
 * attributes. The matching end tag appends that item to items only if the app version code and SDK
 * level meet the item's minimums. Every item shares the language group read from settings at
 * construction, and itemIndex counts every item seen, including ones later dropped.
 */
package com.mx.garralia.navigation;

import android.text.TextUtils;

import com.mx.garralia.AppConfig;
import com.mx.garralia.AppSettings;
import com.mx.braretro.xml.XmlParserBase;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

final class QuickDialXmlParser extends XmlParserBase {
	QuickDialItemData currentItem = null;
	String quickDialGroup = null;
	final QuickDialManager host;
	/**
	 * The index starts at -1 so the first item gets index 0.
	 */
	int itemIndex = -1;
	ArrayList<QuickDialItemData> items;
	
	protected QuickDialXmlParser(QuickDialManager manager) {
		super();
		items = new ArrayList<QuickDialItemData>();
		host = manager;
		// This value is read once and tags every item parsed by this instance.
		AppSettings.getInstance();
		quickDialGroup = AppSettings.getValue("quickdial");
	}

	@Override
	public final void parseElement(XmlPullParser parser, int tag) {
		if (tag == XmlPullParser.START_TAG) {
			if (parser.getName().equals("item")) {
				currentItem = new QuickDialItemData();
				currentItem.source = 1;
				
				currentItem.title = parser.getAttributeValue(
						XmlPullParser.NO_NAMESPACE, "title");
				currentItem.url = parser.getAttributeValue(
						XmlPullParser.NO_NAMESPACE, "url");
				currentItem.url = AppConfig.getInstance().normalizeUrl(currentItem.url);
				
				// spiconurl takes priority; iconurl is used only when spiconurl is missing or
				// empty.
				currentItem.iconUrl = parser.getAttributeValue(
						XmlPullParser.NO_NAMESPACE, "spiconurl");
				if (TextUtils.isEmpty(currentItem.iconUrl)) {
					currentItem.iconUrl = parser.getAttributeValue(
							XmlPullParser.NO_NAMESPACE, "iconurl");
				}
				
				String xmlSupportFrom = parser.getAttributeValue(
						XmlPullParser.NO_NAMESPACE, "support_from");
				String xmlSupportSdk = parser.getAttributeValue(
						XmlPullParser.NO_NAMESPACE, "support_sdk");
				
				// Missing or empty limits default to 0, which every version passes. A non-numeric
				// value makes Integer.parseInt throw NumberFormatException.
				if (TextUtils.isEmpty(xmlSupportFrom)) {
					xmlSupportFrom = "0";
				}
				if (TextUtils.isEmpty(xmlSupportSdk)) {
					xmlSupportSdk = "0";
				}
				
				currentItem.supportFrom = Integer.parseInt(xmlSupportFrom);
				currentItem.supportSdk = Integer.parseInt(xmlSupportSdk);
				
				String quickDialId = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE, "quickdialid");
				String screen = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE, "screen");
				String delete = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE, "is_delete");
				String align = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE, "align");
				String itemSort = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE, "sort");
				
				// A missing or empty quickdialid becomes -1.
				if (TextUtils.isEmpty(quickDialId)) {
					currentItem.id = -1;
				} else {
					currentItem.id = Integer.parseInt(quickDialId);
				}
				
				// screen is limited to fullh, fullv or normal, and any other or missing value
				// becomes normal. In the same way, align becomes end unless it is exactly top.
				if ("fullh".equals(screen)) {
					currentItem.screen = "fullh";
				} else if ("fullv".equals(screen)) {
					currentItem.screen = "fullv";
				} else {
					currentItem.screen = "normal";
				}
				
				// Boolean.valueOf returns true only for "true", ignoring case. Any other non-empty
				// is_delete value, such as "1", therefore makes the item not deletable.
				if (TextUtils.isEmpty(delete)) {
					currentItem.deletable = true;
				} else {
					currentItem.deletable = Boolean.valueOf(delete);
				}
				
				if ("top".equals(align)) {
					currentItem.align = "top";
				} else {
					currentItem.align = "end";
				}
				
				// sort defaults to the running index when absent, while position always takes that
				// index. For example, the third item with no sort attribute gets sort 2 and
				// position 2, while sort="9" gives sort 9 and position 2.
				itemIndex++;
				currentItem.sort = itemSort == null ? itemIndex : Integer.parseInt(itemSort);
				currentItem.position = itemIndex;
				currentItem.language = quickDialGroup;
			} // end of if name = item
		} else if (tag == XmlPullParser.END_TAG) {
			// An item whose support_from exceeds AppConfig.versionCode, or whose support_sdk
			// exceeds AppConfig.sdkVersion, is parsed but never added, though it has still used up
			// an index.
			if (parser.getName().equalsIgnoreCase("item")
					&& (currentItem.supportFrom <= AppConfig.versionCode && currentItem.supportSdk <= AppConfig.sdkVersion)) {
				String message = "doParse: title: " + currentItem.title;
				DebugLog.log();
				items.add(currentItem);
			}
		}
	}
}
