/*
 * Parses the special-UA site XML into UaSiteItem objects and appends them to the owner's
 * siteItems. Only a root named special_ua_sites is read. Each site_item supplies the ua_type and
 * ua_scope attributes, and its trimmed text becomes the host.
 */
package com.mx.garralia;

import com.mx.braretro.xml.ParseCallback;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class UaSitesXmlHandler extends ParseCallback {
   final UserAgentManager owner;

   UaSitesXmlHandler(UserAgentManager mgr) {
      this.owner = mgr;
   }

   @Override
   public final void parse(Document doc) {
      Element root = doc.getDocumentElement();
      if("special_ua_sites".equals(root.getNodeName())) {
         NodeList list = root.getElementsByTagName("site_item");
         int listLength = list.getLength();

         for(int i = 0; i < listLength; ++i) {
            Element element = (Element)list.item(i);
            String type = element.getAttribute("ua_type");
            String scope = element.getAttribute("ua_scope");
            // A site_item with no child node makes getFirstChild return null and throws. A missing
            // attribute yields an empty string, which resolveUa treats as an iPhone rule with
            // exact matching.
            String host = element.getFirstChild().getNodeValue().trim();
            UaSiteItem item = new UaSiteItem(this.owner, host, type, scope);
            // Items are appended, not replaced, so each load adds to what earlier loads stored.
            this.owner.siteItems.add(item);
         }
      }

   }
}
