/*
 * Keeps item providers by URI and sends queries to whichever one was last chosen with
 * setCurrentProvider. registerProvider keeps the first provider for a URI and ignores later ones.
 * Choosing an unregistered URI clears the choice, after which queryItems returns null.
 */
package com.mx.garralia;

import com.mx.garralia.util.DebugLog;

import java.util.HashMap;
import java.util.List;

public final class ProviderRegistry {
   private static ProviderRegistry instance = null;
   private HashMap<String, ItemProvider> providers = new HashMap();
   private ItemProvider currentProvider = null;

   private ProviderRegistry() {
   }

   public static synchronized ProviderRegistry getInstance() {
      if(instance == null) {
         instance = new ProviderRegistry();
      }

      return instance;
   }

   public final List<? extends ProviderItem> queryItems(String uri, String dynamicUrl) {
      return this.currentProvider != null?this.currentProvider.query(uri, dynamicUrl):null;
   }

   public final void setCurrentProvider(String uri) {
      this.currentProvider = this.providers.get(uri);
      String message = "setCurrentProvider: " + uri;
      DebugLog.logProviderChange();
   }

   public final void registerProvider(String uri, ItemProvider provider) {
      if(!this.providers.containsKey(uri)) {
         this.providers.put(uri, provider);
      }
   }
}
