/*
 * Singleton that mirrors the browser's open tabs to a cloud file store: each tab group becomes one
 * JSON file under /deviceId/appHash in the tbsc app. init must succeed before anything else takes
 * effect; on success it registers the callback and broadcasts a ready intent. The static entry
 * points check isSyncEnabled, then build a PutDataTask, DeleteFileTask or DeleteDirTask and post
 * it to MainThreadHandler. Those tasks read back buildServerPath, deviceId, appHash and callback.
 * shutdown clears the initialized flag and releases the tbsc app.
 */
package com.mx.garralia.cloud.tabsync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.WebTab;
import com.mx.garralia.cloud.CloudFileSyncManager;
import com.mx.garralia.cloud.CloudPreferences;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ClientPage;
import com.mx.braretro.GroupManager;
import com.mx.braretro.MainThreadHandler;
import com.mx.braretro.PageGroup;
import com.mx.garralia.util.DebugLog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TabSyncer {
   private static final TabSyncer instance = new TabSyncer();
   private boolean initialized;
   /**
    * Hash of the package name, used as the second path segment so apps with different package
    * names write to different folders. It is 0 until init runs.
    */
   int appHash = 0;
   /**
    * Shared callback passed to initApp and reused by DeleteFileTask; PutDataTask and DeleteDirTask
    * use their own subclasses instead.
    */
   TabSyncCallback callback;
   String deviceId;

   private TabSyncer() {
   }

   public static TabSyncer getInstance() {
      return instance;
   }

   /**
    * Once initialized, it returns true at once. After a failure initialized stays false, so the
    * next call retries the whole setup.
    */
   public final boolean init(Context context) {
      boolean result;
      if(this.initialized) {
         result = this.initialized;
      } else {
         this.appHash = context.getPackageName().hashCode();
         this.deviceId = CloudPreferences.getDeviceId();
         File dir = new File(AppConfig.tabSyncDir);
         // The folder is created before initApp because initApp receives its absolute path.
         if(!dir.exists()) {
            dir.mkdirs();
         }

         this.callback = new TabSyncCallback();
         // Only a 0 return from initApp counts as success, and only then is the ready broadcast
         // sent.
         if(CloudFileSyncManager.getInstance().initApp("tbsc", dir.getAbsolutePath(), 0, this.callback, this, this.callback, this, this.callback, this, false, false) == 0) {
            this.initialized = true;
            Intent intent = new Intent("com.mx.garralia.tabsync.ready");
            ActionBroadcastManager.getInstance().sendGlobalBroadcast(intent);
         } else {
            this.initialized = false;
         }

         String info = "Tabsyncer inited=" + this.initialized;
         DebugLog.info();
         result = this.initialized;
      }

      return result;
   }

   /**
    * Uploads only the group's current page, as a one-element array such as
    * [{"url":...,"title":...,"current":true}], and uses "Unknow" when the title is empty. A group
    * whose current page is not a WebTab is skipped.
    */
   private void syncGroup(PageGroup group) {
      if(!this.initialized) {
         DebugLog.debug();
      } else {
         ClientPage page = group.getCurrentPage();
         Object array;
         if(page instanceof WebTab) {
            WebTab webTab = (WebTab)page;
            String url = webTab.getUrl();
            // only ordinary web pages are synced
            boolean syncable;
            if(TextUtils.isEmpty(url) || url.startsWith("mx://") || url.startsWith("https://mytabs-u.example/")) {
               syncable = false;
            } else {
               syncable = true;
            }

            if(syncable == false) {
               return;
            }

            array = new JSONArray();
            JSONObject object = new JSONObject();
            String title;
            if(TextUtils.isEmpty(webTab.getTitle())) {
               title = "Unknow";
            } else {
               title = webTab.getTitle();
            }

            // A JSONException is only printed, and the object is still added with whatever keys
            // were already set.
            try {
               object.put("url", url);
               object.put("title", title);
               object.put("current", true);
            } catch (JSONException e) {
               e.printStackTrace();
            }

            ((JSONArray)array).put(object);
         } else {
            array = null;
         }

         // When the array is built it always holds exactly one item, so this check only filters
         // out the non-WebTab case.
         if(array != null && ((JSONArray)array).length() > 0) {
            String path = this.buildServerPath(group);
            String content = array.toString();
            byte[] data = content.getBytes();
            PutDataTask task = new PutDataTask(this, content, path, data);
            MainThreadHandler.getInstance().post(task);
         }

      }
   }

   /**
    * syncCurrent is not used here; it is passed along to the finish broadcast sent by
    * DeleteDirCallback.
    */
   public final void deleteServerDir(boolean syncCurrent) {
      if(!this.initialized) {
         DebugLog.debug();
      } else {
         DeleteDirTask task = new DeleteDirTask(this, syncCurrent);
         MainThreadHandler.getInstance().post(task);
      }
   }

   /**
    * The language code is cn when AppConfig.language is zh and en for anything else. deviceId is
    * null before init.
    */
   public final String getWebUrl() {
      String lang;
      if("zh".equals(AppConfig.language)) {
         lang = "cn";
      } else {
         lang = "en";
      }

      return "https://mytabs-u.example/?userid=" + AccountManager.getInstance().getUserId() + "&deviceid=" + this.deviceId + "&lang=" + lang;
   }

   public final boolean isInitialized() {
      return this.initialized;
   }

   /**
    * Clearing initialized makes every entry point a no-op until init runs again. Tasks that were
    * already posted still run.
    */
   public final void shutdown() {
      this.initialized = false;
      CloudFileSyncManager.getInstance().releaseApp("tbsc");
      DebugLog.info();
   }

   /**
    * Walks group indexes 0 to getGroupCount()-1 and syncs each non-null group; null groups only
    * produce a debug log.
    */
   public static void syncTabs(GroupManager<WebTab> groupManager, Context context) {
      if(isSyncEnabled(context)) {
         TabSyncer syncer = instance;
         if(!syncer.initialized) {
            DebugLog.debug();
         } else {
            int groupCount = groupManager.getGroupCount();
            String info = "sync tabs,group num is " + groupCount;
            DebugLog.debug();

            for(int i = 0; i < groupCount; ++i) {
               PageGroup group = groupManager.getGroup(i);
               if(null == group) {
                  DebugLog.debug();
               } else {
                  info = "sync tabs,start to sync group:" + group.getGroupId();
                  DebugLog.debug();
                  syncer.syncGroup(group);
               }
            }
         }
      }

   }

   /**
    * All five conditions must hold: tab sync is on and not paused, the account is not a guest, a
    * network is available, and init has succeeded.
    */
   public static boolean isSyncEnabled(Context context) {
      if(BrowserPreferences.getInstance().tabSyncEnabled && !BrowserPreferences.getInstance().tabSyncPaused && !AccountManager.getInstance().isGuest() && NetworkUtils.isNetworkAvailable(context) && instance.initialized) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * A null group leads only to a debug log. Otherwise, when sync is enabled, a DeleteFileTask is
    * posted.
    */
   public static void deleteTab(PageGroup group, Context context) {
      if(group != null && isSyncEnabled(context)) {
         if(!instance.initialized) {
            DebugLog.debug();
         } else {
            DeleteFileTask task = new DeleteFileTask(instance, group);
            MainThreadHandler.getInstance().post(task);
         }
      } else {
         if(group == null) {
            DebugLog.debug();
         }

      }
   }

   /**
    * Builds the group's JSON on the calling thread; only the upload itself is posted as a
    * PutDataTask.
    */
   public static void syncTab(PageGroup group, Context context) {
      boolean shouldSync;
      if(group != null && isSyncEnabled(context)) {
         shouldSync = true;
      } else {
         shouldSync = false;
      }

      String info = "sync_tbsc=" + shouldSync;
      DebugLog.verbose();
      if(shouldSync) {
         instance.syncGroup(group);
      }

   }

   /**
    * For example, deviceId d1, appHash 12345 and group id 3 give /d1/12345/3. DeleteFileTask uses
    * the same path, so it deletes the file that syncGroup wrote.
    */
   String buildServerPath(PageGroup tab) {
      String tabId = tab.getGroupId();
      return "/" + this.deviceId + "/" + this.appHash + "/" + tabId;
   }

   /**
    * Callback of PutDataTask. Adds a debug log of the put result with the task's content and the
    * current thread, then defers to the base handler.
    */
   static final class PutDataCallback extends TabSyncCallback {
      final PutDataTask task;

      PutDataCallback(PutDataTask task) {
         this.task = task;
      }

      public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outData, int outDataLen) {
         String info = "put_data_nonblcok callback err=" + err + ",content=" + this.task.content + ",path=" + path + ",thread=" + Thread.currentThread().getName();
         DebugLog.debug();
         // Ends with the base on_return, which also logs the payload when err is 0.
         return super.on_return(user_id, app_name, path, err, userdata, outData, outDataLen);
      }
   }

   /**
    * Callback of DeleteDirTask. When the delete has ended it sends
    * "com.mx.garralia.tabsync.remove.finish" with the task's syncCurrent under "sync_current", so
    * the browser can upload its current tabs again.
    */
   static final class DeleteDirCallback extends TabSyncCallback {
      final DeleteDirTask task;

      DeleteDirCallback(DeleteDirTask task) {
         this.task = task;
      }

      public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outData, int outDataLen) {
         String info = "del server dir callback err=" + err + ",syncCurrent=" + this.task.syncCurrent + ",path=" + path;
         DebugLog.debug();
         Intent intent = new Intent("com.mx.garralia.tabsync.remove.finish");
         intent.putExtra("sync_current", this.task.syncCurrent);
         // The broadcast is sent whatever err is, and the intent carries no error code.
         ActionBroadcastManager.getInstance().sendGlobalBroadcast(intent);
         return super.on_return(user_id, app_name, path, err, userdata, outData, outDataLen);
      }
   }
}
