/*
 * Rewrites URLs of listed mobile sites, either to a gate service that wraps the original URL or to
 * a fixed replacement site root. The constructor loads the host table and the gate template from
 * preferences. rewrite first calls isMappedHost, which stores the parsed host in lastHost, and
 * then looks up that host.
 */
package com.mx.garralia;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.DebugLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GateUrlRewriter {
   private final boolean enabled = true;
   private static final String tag = GateUrlRewriter.class.getSimpleName();
   private static GateUrlRewriter instance = null;
   private static String gateUrl;
   private static String gateBaseUrl;
   private final String baiduGate = "gate_baidu";
   private final String spforumGate = "gate_spforum";
   private final String gate159 = "gate_159";
   private Map<String, String> hostGateMap;
   private String lastHost;

   private GateUrlRewriter() {
      HashMap map = new HashMap();
      map.put("m.ttshu.com", "gate_baidu");
      map.put("skybl.cn", "gate_baidu");
      map.put("wap.hjsm.net", "gate_baidu");
      map.put("wap.laifu.org", "gate_baidu");
      map.put("wap.txdzs.com", "gate_baidu");
      map.put("wap.chinaren.com", "gate_baidu");
      map.put("wap.zhulang.com", "gate_159");
      map.put("wap.bobantang.cn", "gate_159");
      // A value that is not a gate_ key becomes the whole result, so the page path is dropped and
      // any page on that host turns into the fixed site root.
      map.put("wap.ccb.com", "http://" + "m.ccb.com");
      map.put("wap.cpdyj.com", "http://" + "m.cpdyj.com/");
      map.put("wap.dili360.com", "http://" + "m.dili360.com/");
      map.put("wap.tianya.cn", "http://" + "m.tianya.cn/");
      map.put("wap.sina.com.cn", "http://" + "3g.sina.com.cn/");
      map.put("wap.sina.com", "http://" + "3g.sina.com.cn");
      this.hostGateMap = map;
      gateUrl = BrowserPreferences.getInstance().getString("gate", "http://gate.baidu.com/tc?from=1090q&src=%target%");
      // The gate template must contain a '?'; without one, indexOf returns -1 and the constructor
      // throws. gateBaseUrl is the part before the '?'.
      gateBaseUrl = gateUrl.substring(0, gateUrl.indexOf("?"));
   }

   public static GateUrlRewriter getInstance() {
      if(instance == null) {
         synchronized(GateUrlRewriter.class) {
            if(instance == null) {
               instance = new GateUrlRewriter();
            }
         }
      }

      return instance;
   }

   public final String rewrite(String url) {
      String gateUrl = null;
      String message = "original url = " + url + "; ";
      DebugLog.logDebug();
      // URLs that already start with the gate base are left alone, so a rewritten URL is never
      // wrapped a second time.
      if(!url.startsWith(gateBaseUrl) && this.isMappedHost(url)) {
         gateUrl = this.hostGateMap.get(this.lastHost);
         if("gate_baidu".equals(gateUrl)) {
            // Every %target% in the template is replaced by the whole original URL.
            gateUrl = GateUrlRewriter.gateUrl.replaceAll("%target%", url).trim();
         } else if("gate_spforum".equals(gateUrl)) {
            gateUrl = "http://w2w.spforum.net/?" + url;
         } else if("gate_159".equals(gateUrl)) {
            gateUrl = "http://w.159.com/Index.aspx?url=" + url;
         }
      } else {
         gateUrl = url;
         DebugLog.logDebug();
      }

      return gateUrl;
   }

   private final boolean isMappedHost(String url) {
      boolean contains = false;
      if(!url.startsWith("javascript:")) {
         try {
            URL parsed = new URL(url);
            // Hosts are lowercased and trimmed, so map keys must be lowercase. javascript: and
            // malformed URLs count as unmapped and leave lastHost unchanged.
            this.lastHost = parsed.getHost().toLowerCase(Locale.getDefault()).trim();
            contains = this.hostGateMap.containsKey(this.lastHost);
         } catch (MalformedURLException e) {
            e.printStackTrace();
         }
      }

      return contains;
   }
}
