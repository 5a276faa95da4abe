/*
 * Maps page URLs to the view class that should show them, then creates or reuses those views. init
 * stores the activity and builds an ordered rule list: main_view addon extension points first,
 * then the built-in rules. It also picks the default home view class and subscribes to addon
 * package add and remove broadcasts, which add or drop addon rules later. getClientView walks the
 * rules in order and builds the first matching class by reflection or through its addon.
 * Single-instance views are then cached on every rule that names the same class.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mx.garralia.addons.AddonBase;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.addons.AndroidAddon;
import com.mx.garralia.addons.TabViewExPoint;
import com.mx.garralia.multiplesdk.SdkProvider;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.garralia.util.DebugLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public final class ClientViewManager implements ActionReceiver {
   /**
    * Ordered rules, where title holds a URL prefix or regex and url holds a view class name; the
    * first match in getClientView wins. The list stays null until init runs, so every other method
    * needs init first.
    */
   ArrayList<TabEntry> entries = null;
   private MxBrowserActivity activity;
   private String defaultViewClass = null;
   private static ClientViewManager instance = null;

   public static ClientViewManager getInstance() {
      if(instance == null) {
         instance = new ClientViewManager();
      }

      return instance;
   }

   private void registerMainViewPoints() {
      ArrayList ps = AddonManager.getInstance().getAddons();

      for(int i = 0; i < ps.size(); ++i) {
         AddonBase ep3 = (AddonBase)ps.get(i);
         // Only addons of type main_view that are also TabViewExPoint instances become rules.
         if(ep3.getType().equals("main_view") && ep3 instanceof TabViewExPoint) {
            this.addTabViewPoint((TabViewExPoint)ep3);
         }
      }

   }

   private void addTabViewPoint(TabViewExPoint ep3) {
      String cls = ep3.getClientViewClass();
      // An addon that reports no client view class adds no rule.
      if(!TextUtils.isEmpty(cls)) {
         TabEntry entry = new TabEntry(this);
         entry.url = cls;
         entry.title = ep3.getUrlPattern();
         entry.tabView = ep3;
         // Duplicates are judged by pattern alone, so a second addon with the same URL pattern is
         // dropped even if its view class differs.
         boolean exists = false;

         for(int i = 0; i < this.entries.size(); ++i) {
            if(this.entries.get(i).title.equals(entry.title)) {
               exists = true;
               break;
            }
         }

         if(!exists) {
            this.entries.add(entry);
         }
      }

   }

   /**
    * No duplicate check here: if a pattern is added twice both entries stay, and the earlier one
    * shadows the later one.
    */
   public final void addViewRule(String url, String applyurl) {
      TabEntry entry = new TabEntry(this);
      entry.url = url;
      entry.title = applyurl;
      this.entries.add(entry);
   }

   /**
    * The view class must have a public (MxActivity, TabListener) constructor; the activity
    * is passed as both arguments.
    */
   private View instantiateView(Context context, String cls) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
      Class c = context.getClassLoader().loadClass(cls);
      Constructor constructor = c.getConstructor(new Class[]{MxActivity.class, TabListener.class});
      View v = (View) constructor.newInstance(this.activity, this.activity);
      return v;
   }

   /**
    * Returns the view for url, or null when no rule matches; a null or empty url gets the default
    * view class.
    */
   public final MxBrowserClientView getClientView(String url) {
      MxBrowserClientView v = null;

      try {
         if(TextUtils.isEmpty(url)) {
            v = (MxBrowserClientView)this.instantiateView(this.activity, this.defaultViewClass);
         } else {
            TabEntry entry = null;

            for(int i = 0; i < this.entries.size(); ++i) {
               TabEntry reflectClazz = this.entries.get(i);
               if(url.startsWith(reflectClazz.title) || url.matches(reflectClazz.title)) {
                  String message = "url=" + url + ",data=" + reflectClazz;
                  DebugLog.logMatch();
                  entry = reflectClazz;
                  break;
               }
            }

            // An unmatched URL returns null here, without falling back to the default view.
            if(entry == null) {
               return null;
            }

            // A cached single-instance view is returned as is, so later calls get the same object.
            if(entry.clientView != null) {
               return entry.clientView;
            }

            // Plain rules are built by reflection from the class name; addon rules ask the addon
            // to create its view, which is then wrapped for the browser.
            if(entry.tabView == null) {
               v = (MxBrowserClientView)this.instantiateView(this.activity, entry.url);
            } else {
               TabViewExPoint ep3 = entry.tabView;
               MxBrowserActivity act = this.activity;
               MxBrowserActivity da = this.activity;
               AndroidAddon a = ep3.getAddon();
               View view = a.createView(ep3.getClientViewClass());
               v = new TabViewExPoint.BrowserClientViewWrapper(act, view, a.getContext(), da);
            }

            if(v.mSingleInstance) {
               entry.clientView = v;
               this.syncCachedView(entry);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         if(this.defaultViewClass != null && v == null) {
            try {
               v = (MxBrowserClientView)this.instantiateView(this.activity, this.defaultViewClass);
            } catch (Exception e2) {
               if(AppConfig.getInstance().debugMode) {
                  throw new IllegalArgumentException("cant create client view");
               }

               e.printStackTrace();
            }
         }
      }

      return v;
   }

   @Override
   public final void onReceiveAction(Context context, Intent intent) {
      String action = intent.getAction();
      String pkg = null;
      // The package extra is read only for these two actions; any other action leaves pkg null and
      // changes nothing below.
      if(action.equals("com.mx.garralia.addon.PACKAGE_ADDED") || action.equals("com.mx.garralia.addon.PACKAGE_REMOVED")) {
         pkg = intent.getStringExtra("package");
      }

      if(action.equals("com.mx.garralia.addon.PACKAGE_ADDED")) {
         AddonBase addon = AddonUtils.findMainViewAddon(pkg);
         if(addon != null && addon instanceof TabViewExPoint) {
            // The new addon rule is appended after the built-in rules, so a built-in pattern that
            // also matches a URL wins over it.
            this.addTabViewPoint((TabViewExPoint)addon);
         }
      } else if(action.equals("com.mx.garralia.addon.PACKAGE_REMOVED")) {
         // Each pass searches from the start and removes the first rule whose addon package equals
         // pkg; built-in rules have no tabView and are never removed.
         for(int removeEntry = 0; removeEntry < this.entries.size(); ++removeEntry) {
            TabEntry found = null;

            for(int entry = 0; entry < this.entries.size(); ++entry) {
               TabEntry iter = this.entries.get(entry);
               if(iter.tabView != null && iter.tabView.getAddon().getPackageName().equals(pkg)) {
                  found = iter;
                  break;
               }
            }

            if(found != null) {
               this.entries.remove(found);
            }
         }
      }

   }

   private void syncCachedView(TabEntry entry) {
      for(int i = 0; i < this.entries.size(); ++i) {
         TabEntry e = this.entries.get(i);
         // Matching is by view class name, so every pattern that points at that class shares the
         // instance, including the entry passed in.
         if(e.url.equals(entry.url)) {
            e.clientView = entry.clientView;
         }
      }

   }

   /**
    * Call this with the activity before any other use. It replaces entries with a fresh list, so
    * rules added earlier are dropped. Addon rules are registered before the built-ins and so take
    * precedence over them.
    */
   public static void init(MxBrowserActivity activity) {
      ClientViewManager self = getInstance();
      self.activity = activity;
      self.entries = new ArrayList();
      ActionBroadcastManager.getInstance().registerListener("com.mx.garralia.addon.PACKAGE_ADDED", self);
      ActionBroadcastManager.getInstance().registerListener("com.mx.garralia.addon.PACKAGE_REMOVED", self);
      self.registerMainViewPoints();
      // Rule order matters because the first match wins; the SDK client class serves http, https
      // and javascript URLs.
      getInstance().addViewRule(SdkProvider.getInstance().getClientClassName(), "^https?://.*");
      getInstance().addViewRule("com.mx.garralia.clientviews.MxDataWebClientView", "^data:.*");
      getInstance().addViewRule(SdkProvider.getInstance().getClientClassName(), "^javascript:.*");
      getInstance().addViewRule("com.mx.garralia.tabsync.MxSyncTabClientView", "mx://cloudtab");
      getInstance().addViewRule("com.mx.garralia.clientviews.MxLocalWebClientView", "^((content)|(file))://.*");
      getInstance().addViewRule("com.mx.garralia.clientviews.BrowserClientViewIndex", "^mx://views$");
      getInstance().addViewRule("com.mx.garralia.navigation.MxHomeView", "mx://qd");
      getInstance().addViewRule("com.mx.garralia.history.MxHistoryClientView", "mx://his");
      getInstance().addViewRule("com.mx.garralia.addons.MxExistsAddonsClientView", "mx://addons/installed");
      getInstance().addViewRule("com.mx.garralia.addons.MxAddonsListClientView", "mx://addons/market");
      getInstance().addViewRule("com.mx.garralia.tabsync.MxSyncTabClientView", "mx://tab");
      getInstance().addViewRule("com.mx.garralia.clientviews.DesktopAPPClientView", "mx://apps");
      getInstance().addViewRule("com.mx.garralia.skin.skincenter.MxSkinCenterClientView", "mx://skin");
      getInstance().addViewRule("com.mx.garralia.skin.skincenter.MxSkinStoreClientView", "mx://skstore");
      getInstance().addViewRule("com.mx.garralia.navigation.reader.MxReaderQuickdialClientView", "mx://reader");
      Object defaultViewUrl = null;
      // Large screens without news (tablets) get the tablet home view and no news or subscribe
      // rules; every other case gets MxBrowserHomeView plus those two rules.
      if(AppConfig.getInstance().isLargeScreen() && !AppConfig.getInstance().isNewsEnabled()) {
         defaultViewUrl = "com.mx.garralia.navigation.MxHomeViewTablet10";
      } else {
         defaultViewUrl = "com.mx.garralia.navigation.MxBrowserHomeView";
         getInstance().addViewRule("com.mx.garralia.navigation.reader.MxReaderChannelNewsClientView", "mx://news");
         getInstance().addViewRule("com.mx.garralia.navigation.reader.MxReaderSubscribeClientView", "mx://subscribe");
      }

      getInstance().addViewRule((String)defaultViewUrl, "mx://home");
      getInstance().addViewRule((String)defaultViewUrl, "mx://blank");
      getInstance().defaultViewClass = (String)defaultViewUrl;
   }
}
