/*
 * Parses the stored addons XML for the installed-addons screen, appending one AddonInfo per
 * "addon" element to the view's addonInfos. Those entries are later searched by package name for
 * update checks and download URLs.
 */
package com.mx.garralia.addons;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.mx.braretro.xml.ParseCallback;

final class ExistsParseCallback extends ParseCallback
{
	final MxExistsAddonsClientView	view;


	ExistsParseCallback(MxExistsAddonsClientView view)
	{
		this.view = view;
	}

	public final void parse(Document doc)
	{
		final Element element = doc.getDocumentElement();

		// A root other than "addons" leaves addonInfos unchanged.
		if (!"addons".equals(element.getNodeName()))
		{
			return;
		}
		final NodeList addonNodes = element.getElementsByTagName("addon");
		int count = addonNodes.getLength();
		if (count > 0)
		{
			for (int i = 0; i < count; i++)
			{
				Element ele = (Element) addonNodes.item(i);
				AddonInfo addonInfo = new AddonInfo(ele);
				// Entries are appended and not replaced, so a second parse adds to any earlier
				// ones.
				this.view.addonInfos.add(addonInfo);
			}
		}
	}
}
