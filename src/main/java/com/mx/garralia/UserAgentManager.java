/*
 * Chooses the user agent a WebView sends. Some hosts get an iPhone or iPad agent in place of the
 * default, and all agents can be marked with the app's version. init must run before
 * loadSpecialUaSites, because it supplies the context and the XML callback that fills siteItems
 * from the address stored in AppSettings. applyUserAgent reads the view's current agent, passes it
 * through resolveUa, writes the result back, and adds a version suffix for html5test hosts.
 */
package com.mx.garralia;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mx.garralia.statistics2.ImageLoadTask;
import com.mx.braretro.xml.ParseCallback;
import com.mx.garralia.util.DebugLog;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Iterator;

public class UserAgentManager {
   private static UserAgentManager instance = null;
   /**
    * Both iOS agent strings are built once, at class load, with AppConfig.versionName filled into
    * the %s.
    */
   private static final String iPhoneUa = String.format("Mozilla/5.0 (iPhone; CPU iPhone OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53 MxBrowser/%s", new Object[]{AppConfig.versionName});
   private static final String iPadUa = String.format("Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53 MxBrowser/%s", new Object[]{AppConfig.versionName});
   private Context context;
   // Appended to by the list's parse on a pool thread while pages look hosts up on the main thread.
   List<UaSiteItem> siteItems = new CopyOnWriteArrayList<UaSiteItem>();
   private static final String tag = UserAgentManager.class.getSimpleName();
   private ParseCallback callback;

   private UserAgentManager() {
   }

   public static UserAgentManager getInstance() {
      if(instance == null) {
         synchronized(UserAgentManager.class) {
            if(instance == null) {
               instance = new UserAgentManager();
            }
         }
      }

      return instance;
   }

   public final void init(Context context) {
      this.context = context;
      this.callback = new UaSitesXmlHandler(this);
   }

   public final void loadSpecialUaSites() {
      String address = AppSettings.getInstance().getString("special_ua_websites");
      // With no stored address nothing is loaded, and siteItems stays as it is, empty after a
      // fresh start.
      if(address != null) {
         try {
            if(false) {
               throw (MalformedURLException) null;
            }
            // The task gets the address and the XML callback; once parsed, the callback appends
            // the sites to siteItems.
            ImageLoadTask task = new ImageLoadTask(this.context, address, this.callback);
            com.mx.braretro.MainThreadHandler.getInstance().submit(task);
         } catch (MalformedURLException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Returns webviewUa unchanged unless the URL's host hits a site rule; a malformed URL also
    * returns it unchanged.
    */
   public final String resolveUa(String url, String webviewUa) {
      boolean specialUA = false;
      String customUa = webviewUa;

      try {
         String host = (new URL(url)).getHost().trim();
         Iterator<UaSiteItem> iterator = this.siteItems.iterator();

         UaSiteItem item = null;
         while(iterator.hasNext()) {
            item = iterator.next();
            String message = "item  = " + item;
            DebugLog.logDebug();
            // Comparison is case-sensitive. For example, a rule host example.com with scope "1"
            // matches m.example.com, while any other scope needs the host to be exactly
            // example.com. The first matching rule wins.
            if("1".equals(item.uaScope)) {
               specialUA = host.contains(item.host);
            } else {
               specialUA = host.equals(item.host);
            }

            if(specialUA) {
               break;
            }
         }

         // Below API 14 no special agent is applied, even when a rule matched.
         specialUA = specialUA && Build.VERSION.SDK_INT >= 14;
         if(specialUA) {
            // ua_type iPad, in any letter case, selects the iPad string; every other type gets the
            // iPhone string.
            if("iPad".equalsIgnoreCase(item.uaType)) {
               customUa = iPadUa;
            } else {
               customUa = iPhoneUa;
            }
         }
      } catch (MalformedURLException e) {
         e.printStackTrace();
      }

      String message = "specialUA = " + customUa + "; url = " + url + "; isSpecial = " + specialUA;
      DebugLog.logDebug();
      return customUa;
   }

   public static String appendMxUa(String ua) {
      // A null agent or the literal "no-ua" is returned untouched.
      if(ua != null && !"no-ua".equals(ua)) {
         String markedUa = ua;
         markedUa = ua.replace("Maxthon/%s", "");
         // The check uses the original string. An agent that already contains MxBrowser gets no
         // new marker, and only its %s placeholders are filled in below.
         if(!ua.contains("MxBrowser")) {
            markedUa = markedUa + " MxBrowser/%s ";
            String message = "markedUa = " + markedUa;
            DebugLog.logDebug();
         }

         try {
            // For example, "Foo" becomes "Foo MxBrowser/2.0 " when versionName is 2.0, trailing
            // space included. If formatting throws, the marker stays with its %s unfilled.
            markedUa = String.format(markedUa, new Object[]{AppConfig.versionName});
         } catch (Exception e) {
            e.printStackTrace();
         }

         String message = "already contains markedUa = " + markedUa;
         ua = markedUa;
         DebugLog.logDebug();
      }

      return ua;
   }

   public static void setWebViewUa(WebView webview, String ua) {
      String message = "setWebViewUa view = " + webview + "; ua = " + ua;
      DebugLog.logDebug();
      // A null agent or a null view leaves the settings unchanged.
      if(ua != null && webview != null) {
         WebSettings settings = webview.getSettings();
         settings.setUserAgentString(ua);
      }

   }

   /**
    * The html5test check runs even when view is null. A null url returns without any change, and a
    * null view throws once a host containing "html5test" is found.
    */
   public final void applyUserAgent(WebView view, String url) {
      if(view != null && url != null) {
         WebSettings settings = view.getSettings();
         String ua = settings.getUserAgentString();
         String customUa = this.resolveUa(url, ua);
         setWebViewUa(view, customUa);
      }

      if(url == null) {
         return;
      }

      try {
         URI uri = new URI(url);
         if(uri.getHost() != null && uri.getHost().contains("html5test")) {
            // The suffix goes after the agent just written by setWebViewUa, read back from the
            // view's settings.
            setWebViewUa(view, view.getSettings().getUserAgentString() + " Maxthon/" + AppConfig.versionName);
         }
      } catch (URISyntaxException e) {
         e.printStackTrace();
      }

   }
}
