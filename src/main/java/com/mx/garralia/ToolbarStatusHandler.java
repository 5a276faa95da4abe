/*
 * Handler bound to a client view that updates the toolbar status when it gets message 1. Any other
 * message is ignored.
 */
package com.mx.garralia;

import android.os.Handler;
import android.os.Message;

final class ToolbarStatusHandler extends Handler { ToolbarStatusHandler(MxBrowserClientView clientView) {
    this.view = clientView;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 1:
      this.view.updateToolbarStatus();
    }
  }

  final MxBrowserClientView view;
}
