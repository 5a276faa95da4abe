/*
 * Click listener that behaves like ToolBarButtonClickListener. It passes its id to the handler as
 * a command with a null argument, then records statistics event 3 with that id.
 */
package com.mx.braretro;

import android.view.View;

import com.mx.garralia.statistics.StatisticsManager2;

/** 
 * 普通Button的监听类
 * 
 */
final class ToolBarItemClickListener implements View.OnClickListener {

    ToolBarItemClickListener(final MxToolBar toolBar, CommandHandler p, int id) {
        mToolBar = toolBar;
        parent = p;
        buttonId = id;
    }

    @Override
    public final void onClick(View v) {
        parent.handleCommand(buttonId, null);
        StatisticsManager2
                .getInstance()
                .recordEvent(3,
                        buttonId);
    }

    final CommandHandler parent;
    final MxToolBar mToolBar;
    final int buttonId;
}
