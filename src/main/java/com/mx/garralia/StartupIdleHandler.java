/*
 * The steps run in a fixed order. The application is set up first. Then the view manager is
 * created and restored, and the preference observer is attached before the UI is built. Services,
 * the queued intents and delayed messages follow. Server config and settings are applied last, and
 * then the launch intent is handled.
 */
package com.mx.garralia;

import android.content.Context;
import android.os.Bundle;
import android.os.MessageQueue;
import android.view.View;

import com.kochava.android.tracker.Feature;
import com.mx.garralia.download.DownloadManagerUtil;
import com.mx.garralia.navigation.CarouselManager;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.WeChatShare;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.MiscUtils;

/**
 * Performs the deferred startup initialization once the main message queue is idle.
 */
final class StartupIdleHandler implements MessageQueue.IdleHandler
{
  final MxBrowserActivity activity;
  final Bundle savedState;

  StartupIdleHandler(MxBrowserActivity activity, Bundle savedInstanceState)
  {
    this.activity = activity;
    this.savedState = savedInstanceState;
  }

  @Override
  public boolean queueIdle()
  {
    MiscUtils.onEnter();

    // Initialize the application object
    ((MxBrowser)this.activity.getApplication()).initialize();

    // Initialize the view manager
    this.activity.mViewManager = this.activity.createViewManager();
    // The view manager must be assigned above before restoreState can be called on it.
    this.activity.getViewManager().restoreState(this.savedState);

    // Start observing preferences changes
    PreferenceObserver preferenceObserver = new PreferenceObserver(this.activity, (byte) 0);
    // The observer is attached before setupUI and applySettings, so later preference changes also
    // reach the activity.
    BrowserPreferences.getInstance().addObserver(preferenceObserver);

    ClientViewManager.getInstance();
    ClientViewManager.init(this.activity);
    this.activity.setupUI();

    // Remove the restore splash view unless tabs are being restored
    if (!this.activity.restoring)
    {
      String message = "restore.splashView:" + this.activity.restoring;
      DebugLog.checkpoint();
      View removed = this.activity.getMainFrame().findViewById(R.id.restore_home);
      // The splash view may already be gone, so a null lookup is skipped.
      if (removed != null)
        this.activity.getMainFrame().removeView(removed);
    }
    else {
      String message = "restore.splashView:" + this.activity.restoring;
      DebugLog.checkpoint();
    }
    DownloadManagerUtil.init(this.activity);

    this.activity.startTimerTask();
    CarouselManager.getInstance().attach(this.activity);

    ActionBroadcastManager.getInstance();
    ActionBroadcastManager.registerDefaultListeners(this.activity);

    // The cache is prepared only when the device type is not "phone".
    if (!AppConfig.deviceType.equals("phone"))
      CacheManager.getInstance().prepare();
    this.activity.initDeferredComponents();
    // Intents that arrived before this ran are replayed in list order, after the deferred
    // components exist.
    if (this.activity.pendingIntents != null)
    {
        for (int i = 0; i < this.activity.pendingIntents.size(); ++i)
          this.activity.onNewIntent(this.activity.pendingIntents.get(i));
    }
    // Both messages are posted to the activity's handler with a one-second delay.
    this.activity.getNotifyHandler().sendEmptyMessageDelayed(1005, 1000L);
    this.activity.getNotifyHandler().sendEmptyMessageDelayed(1004, 1000L);

    this.activity.checkStartupState();

    // Server config and the default provider are set before applySettings, which runs again here
    // after setupUI.
    this.activity.applyServerConfig();
    ProviderRegistry.getInstance().setCurrentProvider("provider://default");
    this.activity.applySettings();

    // onEnter and onExit bracket the setup above. Launch-intent handling and the steps after it
    // fall outside this bracket.
    MiscUtils.onExit();
    this.activity.handleLaunchIntent(this.activity.getIntent());

    WeChatShare.getInstance(activity.getBaseContext());

    WeChatShare.getInstance(activity.getBaseContext());
    // The timeline-support flag is read only after the share helper has been obtained with the
    // base context.
    AppConfig.wechatTimelineSupported = WeChatShare.supportsTimeline();

    Context ctx = activity.getBaseContext();
    new Feature(ctx, "YOUR_KOCHAVA_APP_GUID");
    Feature.setErrorDebug(true);
    Feature.enableDebug(true);

    // Returning false removes this idle handler, so the startup runs only once.
    return false;
  }
}
