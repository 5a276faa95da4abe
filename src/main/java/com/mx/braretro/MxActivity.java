/*
 * onCreate builds the frame in code, creates the view manager and then hands over to the subclass
 * through onCreateMxActivity and setupUI, in that order. Pages reach the screen through
 * setClientView, which tracks the page shown so that pause, resume and activity results reach it.
 * Lifecycle callbacks forward to overridable onMx hooks.
 */
package com.mx.braretro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Activity shell: a main frame with a top panel, the page area and a bottom panel, pages shown
 * through a GroupManager, and a notify handler that runs the shell's messages on the UI thread.
 */
public abstract class MxActivity<T extends ClientPage> extends Activity implements CommandHandler,
        ClientViewSetter, ClientViewListener<T> {

    public Handler mNotifyHandler;

    public MxMenu mMenu;

    private BrowserFrameLayout mainFrame;

    private ViewGroupContainer pageContainer;

    public GroupManager<T> mViewManager;

    private ClientPage shownPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first, since setClientView, which the subclass may call from onCreateMxActivity,
        // sends it messages.
        mNotifyHandler = new ActivityHandler(this);
        setupWindowSize();

        mainFrame = new BrowserFrameLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        FrameLayout pageArea = new FrameLayout(this);
        mainFrame.topPanel = new FrameLayout(this);
        mainFrame.bottomPanel = new FrameLayout(this);
        // Top and bottom panels take their content's height; the page area gets height 0 and
        // weight 1, so it fills what is left between them.
        column.addView(mainFrame.topPanel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(pageArea, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        column.addView(mainFrame.bottomPanel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainFrame.addView(column, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mainFrame);

        // The page container and view manager exist before onCreateMxActivity, so subclasses can
        // show pages there.
        pageContainer = new ViewGroupContainer(pageArea);
        mViewManager = createViewManager();
        onCreateMxActivity(savedInstanceState);
        setupUI();
        // Runs on MainThreadHandler's background pool, not on the UI thread.
        MainThreadHandler.getInstance().post(new StatisticsInitTask(this));
    }

    protected GroupManager<T> createViewManager() {
        return new GroupManager<T>(this, this, this);
    }

    public GroupManager<T> getViewManager() {
        return mViewManager;
    }

    public final Handler getNotifyHandler() {
        return mNotifyHandler;
    }

    public final BrowserFrameLayout getMainFrame() {
        return mainFrame;
    }

    public final View getTopContentView() {
        // The panel's first child, or null if nothing was added to it.
        return ((ViewGroup) mainFrame.topPanel).getChildAt(0);
    }

    public final View getBottomContentView() {
        return ((ViewGroup) mainFrame.bottomPanel).getChildAt(0);
    }

    public final void setBottomContentView(View view) {
        ((ViewGroup) mainFrame.bottomPanel).removeAllViews();
        ((ViewGroup) mainFrame.bottomPanel).addView(view);
    }

    /**
     * Shows the page in the page area; the page shown before is deactivated, and the new one
     * hears afterActive once the UI thread is free again (message 1002).
     */
    @Override
    public void setClientView(ClientPage page) {
        // A page shown again is not deactivated, and pages that are not MxClientView get no
        // onDeActive.
        if (shownPage instanceof MxClientView && shownPage != page) {
            ((MxClientView) shownPage).onDeActive();
        }
        pageContainer.setClientView(page);
        shownPage = page;
        page.onActive();
        // The message is handled later by the notify handler, after this call returns.
        mNotifyHandler.sendEmptyMessage(1002);
    }

    @Override
    public View getView() {
        return pageContainer.getView();
    }

    @Override
    public void onClientViewChange(T client) {
    }

    protected void onClientViewActivised(ClientPage page) {
    }

    public final void bindClickEvent(int id, View view, int command, CommandHandler handler) {
        view.setOnClickListener(new CommandClickListener(command, handler, view, id));
    }

    public boolean handleDefaultCommand(int command, View view) {
        // By default this just passes the command to handleCommand.
        return handleCommand(command, view);
    }

    public void showToastMessage(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void initMenu() {
        initMainMenu(mMenu);
    }

    protected void initBrowserActivity() {
    }

    protected void handTaskExcuteEvent(int taskId, int status, int progress, Object result) {
    }

    protected void handleMessage(Message msg) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the view manager store its pages in the saved state.
        mViewManager.saveState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onMxPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onMxResume();
    }

    /**
     * A result of an activity that a page started (a picked or cropped picture) goes to the page
     * shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dropped when no page is shown.
        if (shownPage != null) {
            shownPage.onClientViewResult(data, requestCode, resultCode);
        }
    }

    protected void onMxPause() {
    }

    protected void onMxResume() {
        // Only MxClientView pages get onResume.
        if (shownPage instanceof MxClientView) {
            ((MxClientView) shownPage).onResume();
        }
    }

    protected void setupWindowSize() {
    }

    protected abstract void onCreateMxActivity(Bundle savedInstanceState);

    protected abstract void setupUI();

    protected abstract void initMainMenu(MxMenu menu);
}
