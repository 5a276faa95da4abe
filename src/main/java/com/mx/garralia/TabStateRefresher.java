/*
 * Runnable that builds message 1006 from a tab's favicon, title, position and read-mode flag, and
 * sends it through the activity's notify handler.
 */
package com.mx.garralia;

import android.graphics.Bitmap;
import android.os.Message;

final class TabStateRefresher
  implements Runnable
{
  TabStateRefresher(MxBrowserActivity activity, WebTab view, int position)
  {
    this.activity = activity;
    this.view = view;
    this.position = position;
  }

  @Override
  public final void run() {
    Message msg = this.activity.mNotifyHandler.obtainMessage();
    msg.what = 1006;
    // Element order is fixed by index: favicon, title, boxed position, then the boxed read-mode
    // flag.
    Object[] args = new Object[4];
    Bitmap icon = this.view.getFavicon();
    args[0] = icon;
    args[1] = this.view.getTitle();
    args[2] = Integer.valueOf(this.position);
    args[3] = Boolean.valueOf(this.view.isInReadMode());
    msg.obj = args;
    this.activity.mNotifyHandler.sendMessage(msg);
  }

  final MxBrowserActivity activity;
  final WebTab view;
  final int position;
}
