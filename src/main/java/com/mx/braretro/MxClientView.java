/*
 * Base page that the activity places in a group's page area; the page is its own view, so getView
 * returns the frame itself. onActive raises the active flag, and onDeActive or destory lowers it;
 * isActive reports it. A configuration change from the system is routed to onScreenSizeChange,
 * which subclasses override along with the other empty hooks. By default a page cannot go forward
 * or back, restores successfully, gives no snapshot and handles no command.
 */
package com.mx.braretro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * Base page shown inside a group: a frame that the activity puts into its page area. It is
 * active between onActive and onDeActive.
 */
public class MxClientView extends FrameLayout implements ClientPage {

    protected int mFlags = 0;

    /**
     * The owning activity, fixed at construction; it is also passed to the frame as its context.
     */
    private final MxActivity activity;

    /**
     * Null until the group assigns an id through setGroupId.
     */
    private String groupId;

    private boolean active = false;

    public MxClientView(MxActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public MxActivity getActivity() {
        return activity;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void setGroupId(String id) {
        groupId = id;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onActive() {
        active = true;
    }

    @Override
    public void afterActive() {
    }

    public void onDeActive() {
        active = false;
    }

    public void onResume() {
    }

    public void onScreenSizeChange() {
    }

    @Override
    public void destory() {
        // Tearing down also clears the active flag, so a destroyed page never reports itself
        // active.
        active = false;
    }

    @Override
    public void saveState(Bundle bundle) {
    }

    @Override
    public boolean restore(Bundle bundle) {
        // True reports the restore as successful even though nothing is read from the bundle.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The superclass handles the change first; subclasses then lay out again in
        // onScreenSizeChange.
        onScreenSizeChange();
    }

    @Override
    public void onClientViewResult(Intent data, int requestCode, int resultCode) {
    }

    @Override
    public void goForward() {
    }

    @Override
    public void goBack() {
    }

    @Override
    public boolean canForward() {
        return false;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public Object clientSnapshot(boolean forGroup) {
        return null;
    }

    @Override
    public boolean handleCommand(int command, View view) {
        // False tells the caller that this page did not consume the command.
        return false;
    }

    public void showToastMessage(CharSequence message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
