/*
 * Contract for a source that returns items for a URI and a dynamic URL.
 */
package com.mx.garralia;

import java.util.List;

public interface ItemProvider {
   List<? extends ProviderItem> query(String uri, String dynamicUrl);
}
