/*
 * A minimal MxActivity for tests: its setup hooks are empty and handleCommand handles no command.
 * Every page passed to onClientViewActivised is appended to activated, so tests can read the order
 * in which pages were activated.
 */
package com.mx.braretro;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The smallest MxActivity: it records which pages were activated.
 */
public class PageActivity extends MxActivity<MxClientView> {

    /**
     * The list is package-visible so tests can read it directly; its last entry is the page
     * activated most recently.
     */
    final List<ClientPage> activated = new ArrayList<ClientPage>();

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
    }

    @Override
    protected void setupUI() {
    }

    @Override
    protected void initMainMenu(MxMenu menu) {
    }

    @Override
    protected void onClientViewActivised(ClientPage page) {
        activated.add(page);
    }

    @Override
    public boolean handleCommand(int command, View view) {
        return false;
    }
}
