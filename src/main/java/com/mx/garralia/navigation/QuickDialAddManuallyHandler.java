/*
 * Receives the result codes that QuickDialAddRunnable sends and acts on them on the looper this
 * handler was built on, so toasts, the change notice, the carousel refresh and closing the
 * activity all run on that thread rather than the worker's.
 */
package com.mx.garralia.navigation;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.R;

final class QuickDialAddManuallyHandler extends Handler {
    final QuickDialAddManuallyFragment fragment;

    QuickDialAddManuallyHandler(QuickDialAddManuallyFragment quickdialaddmanuallyfragment) {
        // The no-argument super() binds the handler to the constructing thread's looper, so the
        // handler must be created on a thread that has one.
        super();
        fragment = quickdialaddmanuallyfragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Message 0 means the dial was added, 2 that an edited dial was saved; 1 means it already
        // existed. Any other code shows nothing.
        switch (msg.what) {
            case 0:
            case 2: {
                QuickDialAddManuallyFragment.toast(fragment.getActivity(),
                        msg.what == 0 ? R.string.quick_dial_manual_added : R.string.quick_dial_manual_saved);
                // The change notice and the carousel refresh come before finish so other screens
                // show the new or edited dial; finish closes the whole hosting activity, not just
                // this fragment.
                QuickDialDao.notifyQuickDialChanged();
                CarouselManager.getInstance().refresh();
                fragment.getActivity().finish();
                break;
            }
            case 1: {
                QuickDialAddManuallyFragment.toast(fragment.getActivity(), R.string.quick_dial_manual_exists);

                break;
            }
        }
        super.handleMessage(msg);
    }


}
