/*
 * Runnable that sends a snapshot of a tab's state to the activity's notify handler. The snapshot
 * holds the favicon, the title, the given position and the read-mode flag. The message is handled
 * on that handler's looper thread, whichever thread runs this.
 */
package com.mx.garralia;

import android.graphics.Bitmap;
import android.os.Message;

final class TabStateNotifier
  implements Runnable
{
  TabStateNotifier(MxBrowserActivity activity, WebTab view, int position)
  {
    this.activity = activity;
    this.view = view;
    this.position = position;
  }

  @Override
  public final void run() {
    Message msg = this.activity.mNotifyHandler.obtainMessage();
    msg.what = 1006;
    // The receiver must read this order: 0 Bitmap, 1 String title, 2 Integer position, 3 Boolean
    // read mode.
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
