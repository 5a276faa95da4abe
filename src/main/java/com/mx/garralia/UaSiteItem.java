/*
 * Holds one special user-agent site rule read from XML: the host, which iOS agent to send, and how
 * the host is matched.
 */
package com.mx.garralia;

final class UaSiteItem {
   String host;
   String uaType;
   /**
    * A value of "1" makes resolveUa match by substring of the page host; any other value needs an
    * exact match.
    */
   String uaScope;
   final UserAgentManager owner;

   UaSiteItem(UserAgentManager mgr, String host, String ua_type, String ua_scope) {
      this.owner = mgr;
      this.host = host;
      this.uaType = ua_type;
      this.uaScope = ua_scope;
   }

   @Override
   public final String toString() {
      return "UaSiteItem [mHost=" + this.host + ", mUaType=" + this.uaType + ", mUaScope=" + this.uaScope + "]";
   }
}
