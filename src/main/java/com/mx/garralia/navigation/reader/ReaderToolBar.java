/*
 * Toolbar bound to the news reader activity. Its onReceiveAction is empty, so it ignores every
 * action it receives.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.content.Intent;

import com.mx.braretro.MxToolBar;

final class ReaderToolBar extends MxToolBar {
    final RssNewsReaderActivity activity;

    ReaderToolBar(RssNewsReaderActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onReceiveAction(Context paramContext, Intent paramIntent) {
    }
}
