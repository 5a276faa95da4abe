/*
 * Observer of the browser preferences that pushes each change into the activity. It updates touch
 * interception and fullscreen, normalizes the server URL, and sets orientation. It tells the tab
 * syncer when the tab-sync setting flips for the same signed-in non-guest user, and refreshes
 * reader mode when it changes. The constructor snapshots the values that each update compares
 * against.
 */
package com.mx.garralia;

import com.mx.account.AccountManager;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.garralia.navigation.reader.ReaderModeManager;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.PrefUtils;

import java.util.Observable;
import java.util.Observer;

final class PreferenceObserver implements Observer
{
  private PreferenceObserver(MxBrowserActivity activity)
  {
    this.activity = activity;
    // Snapshot values that the first update compares against.
    this.readerModeOn = ReaderModeManager.isEnabled(this.activity.getApplicationContext());

    this.fullscreenOn = BrowserPreferences.getInstance().tabSyncEnabled;

    AccountManager.getInstance();
    this.lastUserId = AccountManager.getUserId();
    this.firstRun = true;
  }

  PreferenceObserver(MxBrowserActivity activity, byte marker)
  {
    this(activity);
  }

  @Override
  public final void update(Observable observable, Object arg)
  {
    // Assumes the observable is BrowserPreferences. Any other type throws ClassCastException.
    BrowserPreferences bp = (BrowserPreferences) observable;
    this.activity.touchInterceptEnabled = bp.isTouchInterceptEnabled();
    // A locked setting forces fullscreen off both in memory and in stored preferences.
    if (BrowserPreferences.getInstance().fullscreenLocked)
    {
      BrowserPreferences.getInstance().fullscreenMode = false;
      PrefUtils.putBooleanAsync(this.activity.getApplication(), "fullscreen_mode", false);
    }

    this.activity.applySettings();

    String url = bp.serverUrl;
    if (url.length() > 0) {
      if (!url.subSequence(url.length() - 1, url.length()).equals("/"))
        url = url + "/";
    }
    AppConfig.serverUrl = url;

    this.activity.setScreenOrientation(BrowserPreferences.getInstance().screenOrientation);
    boolean fullscreenNew = BrowserPreferences.getInstance().tabSyncEnabled;

    AccountManager.getInstance();
    String userId = AccountManager.getUserId();
    // Only react to the setting changing for the same signed-in user
    if ((this.lastUserId != null) && (this.lastUserId.equals(userId)) && (!this.firstRun)) {
      AccountManager.getInstance();
      if (!AccountManager.isGuest())
      {
        // Only a transition matters: on to off calls deleteServerDir(false), and off to on calls
        // deleteServerDir(true).
        if ((this.fullscreenOn) && (!fullscreenNew)) {
          DebugLog.trace();
          TabSyncer.getInstance().deleteServerDir(false);
        } else if ((!this.fullscreenOn) && (fullscreenNew)) {
          DebugLog.trace();
          TabSyncer.getInstance().deleteServerDir(true);
        }
      }
    }

    // The flag is flipped rather than re-read because it differed, so it now matches the new
    // value.
    if (this.readerModeOn != ReaderModeManager.isEnabled(this.activity.getApplicationContext()))
    {
      this.readerModeOn = (!this.readerModeOn);
      ReaderModeManager.refresh(this.activity.getApplicationContext());
    }
    // These are stored for the next call. Since firstRun becomes false only here, a change seen on
    // the first update never reaches the tab syncer.
    this.lastUserId = userId;
    this.fullscreenOn = fullscreenNew;
    this.firstRun = false;
  }

  final MxBrowserActivity activity;
  private boolean readerModeOn;
  private boolean fullscreenOn;
  private String lastUserId;
  private boolean firstRun;
}
