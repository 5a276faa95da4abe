/*
 * Parses the downloaded addons XML for the online list and reports loading progress to the view
 * from 80 up to 100. Each "addon" element becomes an AddonInfo handed to the view's loadAddonItem,
 * and icon URLs that are not yet cached are gathered. After all items are loaded, the view is told
 * loading finished and only then starts the icon downloads.
 */
package com.mx.garralia.addons;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.mx.braretro.xml.ParseCallback;

final class AddonsListParseCallback extends ParseCallback
{
	final MxAddonsListClientView	view;


	AddonsListParseCallback(MxAddonsListClientView pView)
	{
		this.view = pView;
	}

	public final void parse(Document doc)
	{
		final Element element = doc.getDocumentElement();

		// A document whose root is not "addons" is ignored without calling notifyLoadFinish.
		if (!"addons".equals(element.getNodeName()))
		{
			return;
		}

		this.view.notifyUpdateProgress(80);
		final NodeList addonNodes = element.getElementsByTagName("addon");
		int count = addonNodes.getLength();
		if (count > 0)
		{
			final ArrayList<String> imagesToDownload = new ArrayList<String>();
			for (int i = 0; i < count; i++)
			{
				Element ele = (Element) addonNodes.item(i);
				AddonInfo addonInfo = new AddonInfo(ele);
				// Progress runs from 80 to 100 across the items: with 4 items the first reports 80
				// + 20/4 = 85 and the last reports 80 + 80/4 = 100.
				MxAddonsListClientView.loadAddonItem(this.view, addonInfo, 80 + ((i + 1) * 20) / count);
				// Empty URLs and URLs already in the icon cache are skipped, so only new icons are
				// downloaded.
				if (addonInfo.iconUrl != null && !("".equals(addonInfo.iconUrl)) && !this.view.adapter.iconCache.containsKey(addonInfo.iconUrl))
				{
					imagesToDownload.add(addonInfo.iconUrl);
				}
			}
			this.view.notifyLoadFinish();
			MxAddonsListClientView.loadIcons(this.view, imagesToDownload);
		}
		else
		{
			// An empty list still ends the loading state.
			this.view.notifyLoadFinish();
		}
	}
}
