/*
 * Handles quickdial messages on its looper. Message 1 refreshes the list, and 4 reloads data,
 * queues 3 and refreshes. Messages 3 and 5 hand a channel reload or a single section load to
 * MainThreadHandler, and 104 requests focus.
 */
package com.mx.garralia.navigation.reader;

import android.os.Handler;
import android.os.Message;

import com.mx.braretro.MainThreadHandler;

final class QuickdialHandler extends Handler {
    final MxReaderQuickdialClientView quickdialView;

    QuickdialHandler(MxReaderQuickdialClientView quickdialView) {
        this.quickdialView = quickdialView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // The refresh is skipped while the view has no adapter.
                if (null != quickdialView.adapter) {
                    quickdialView.adapter.notifyDataSetChanged();
                }
                break;
            }
            case 4: {
                quickdialView.reloadData();
                // Queued rather than run directly, so the channel reload starts only after this
                // message has refreshed the list.
                sendEmptyMessage(3);
                quickdialView.adapter.notifyDataSetChanged();
                break;
            }
            case 3: {
                MainThreadHandler.getInstance().execute(new ClearIconsRunnable(this));
                break;
            }
            case 5:
                // obj carries the section id for message 5.
                String sectionId = (String) msg.obj;
                MainThreadHandler.getInstance().execute(new SectionLoadRunnable(this,sectionId));
                break;
            
            case 104:{
                quickdialView.requestFocus();
                quickdialView.requestFocusFromTouch();
                break;
            }
        }
    }
}
