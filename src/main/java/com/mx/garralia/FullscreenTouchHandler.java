/*
 * Touch interceptor for the browser activity. In fullscreen mode, a tap between the visible bars
 * hides them and consumes the event. Otherwise the event goes on to the activity's own
 * interceptor.
 */
package com.mx.garralia;

import android.view.MotionEvent;

import com.mx.garralia.preferences.BrowserPreferences;

final class FullscreenTouchHandler implements com.mx.braretro.TouchInterceptor
{
  FullscreenTouchHandler(MxBrowserActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onInterceptTouch(MotionEvent ev)
  {
    // All three conditions must hold. With the menu open or the bars already hidden, no tap is
    // consumed here.
    if (BrowserPreferences.getInstance().fullscreenMode && !this.activity.mMenu.isShowing() && this.activity.getMainFrame().areBarsVisible()) {
      int curY = (int)ev.getY();
      // A tap between the top and bottom bars hides them
      if (curY > this.activity.getTopContentView().getBottom() && curY < this.activity.getMainFrame().bottomPanel.getTop())
      {
          this.activity.getMainFrame().setBarsVisible(false);
          // Returning true consumes the tap, so the activity's interceptor below does not see it.
          return true;
      }

    }

    // The forwarded interceptor's result is ignored, and false is returned so normal touch
    // handling continues.
    if (this.activity.touchInterceptEnabled)
      this.activity.touchInterceptor.onInterceptTouch(ev);

    return false;
  }

  final MxBrowserActivity activity;
}
