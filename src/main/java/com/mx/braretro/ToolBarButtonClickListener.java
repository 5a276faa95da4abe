/*
 * Click listener for a toolbar button. It sends the button's id as a command with a null argument
 * to its handler, then records statistics event 3 with the same id. The command runs before the
 * statistic is recorded.
 */
package com.mx.braretro;

import android.view.View;

import com.mx.garralia.statistics.StatisticsManager2;

/**
 * 工具栏普通按钮监听类
 * 
 */
final class ToolBarButtonClickListener implements View.OnClickListener {

    ToolBarButtonClickListener(final MxToolBar parent, CommandHandler t,
            int id) {
        mToolBar = parent;
        parentTarget = t;
        buttonId = id;
    }

    @Override
    public final void onClick(View v) {
        parentTarget.handleCommand(buttonId, null);
        StatisticsManager2
                .getInstance()
                .recordEvent(3,
                        buttonId);
    }

    final CommandHandler parentTarget;
    final MxToolBar mToolBar;
    final int buttonId;
}
