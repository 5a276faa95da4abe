/*
 * Shows message boxes in two ways. show places a SimpleMessageBox in a given FrameLayout,
 * replacing the box it placed before. scheduleShow posts a ShowMessageTask to the activity's main
 * thread after a configured delay; that task checks canShowMessage and fills a
 * TopListViewMessageBox through showOpenUrlBox or showRssListBox with a callback from
 * createCloseListener. The close count and last show time in BrowserPreferences are the state
 * these steps share.
 */
package com.mx.garralia.messagebox;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.DebugLog;
import com.mx.braretro.MxActivity;

public final class MessageBoxHelper {
    /**
     * The container and box from the last show call, kept so that the next call can remove that
     * box first.
     */
    ViewGroup container;
    View currentBox;
    boolean boxShown;
    private final String tag;
    private Context context;
    /**
     * Created on the first getInstance call; the constructor is public, so other instances can
     * still exist beside it.
     */
    private static MessageBoxHelper instance;

    static {
        instance = null;
    }

    public MessageBoxHelper() {
        super();
        this.tag = "MessageBoxHelper";
        this.context = null;
        this.container = null;
        this.currentBox = null;
        this.boxShown = false;
    }

    public static MessageBoxHelper getInstance() {
        if (MessageBoxHelper.instance == null) {
            MessageBoxHelper.instance = new MessageBoxHelper();
        }

        return MessageBoxHelper.instance;
    }

    public final void show(FrameLayout parent, CharSequence title, CharSequence message, Intent intent) {
        // Removes the box placed by the previous show call from its old container, so a new show
        // never leaves that earlier box on screen.
        if(this.container != null && this.currentBox != null) {
            this.container.removeView(this.currentBox);
        }

        this.container = parent;
        Context parentContext = this.container.getContext();
        SimpleMessageBox messageBox = new SimpleMessageBox(parentContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = 51;
        params.topMargin = 300;
        params.leftMargin = 0;
        messageBox.setLayoutParams(params);
        SimpleMessageBox box = messageBox;
        this.currentBox = ((View)box);
        box.clearListener();
        box.show(parent, title, message, intent);
    }

    public final void scheduleShow(MxActivity activity, TopListViewMessageBox box) {
        if(activity != null && !activity.isFinishing()) {
            // Nothing is scheduled until the preference marking a loaded server configuration is
            // true; otherwise only a warning is logged.
            if(BrowserPreferences.getInstance().getBoolean("pref_server_config_has_loaded", false)) {
                DebugLog.logInfo();
                // A Handler on the activity's main looper makes the task run on the UI thread,
                // where views may be changed.
                Handler handler = new Handler(activity.getMainLooper());
                DebugLog.logError();
                String delaySeconds = BrowserPreferences.getInstance().getString("fmsg_show_delay_time", "A");
                // The delay setting is in seconds: "10" gives 10000 ms. An unparsable value,
                // including the default "A", throws and leaves the delay at 5000 ms.
                long delay = 5000;
                try {
                    delay = Long.valueOf(delaySeconds).longValue() * 1000;
                }
                catch(Exception e) {
                }

                handler.postDelayed(new ShowMessageTask(this, activity, box), delay);
            }
            else {
                DebugLog.logWarning();
            }
        }
    }

    public static boolean canShowMessage() {
        boolean canShow = true;
        int closeTimes = BrowserPreferences.getInstance().getInt("key_click_close_btn_times", 0);
        long lastShowTime = BrowserPreferences.getInstance().getLong("key_last_show_msg_time", 0);
        // after three closes, show again only once 30 days have passed
        if(closeTimes >= 3) {
            // Once past that point, the count is reset, so three new closes are needed before
            // showing stops again. With fewer than three closes, showing is always allowed.
            if(System.currentTimeMillis() > lastShowTime + 2592000000L) {
                BrowserPreferences.getInstance().putInt("key_click_close_btn_times", 0);
                return canShow;
            }

            canShow = false;
        }

        return canShow;
    }

    public final MessageBoxCloseCallback createCloseListener() {
        return new MessageBoxCloseListener(this);
    }

    /**
     * The intent carries the url and newtab=true. The box gets its text, callback and intent
     * before show, so what its buttons do is settled before it appears.
     */
    public static void showOpenUrlBox(TopListViewMessageBox box, String url, CharSequence messageText, MessageBoxCloseCallback callback) {
        Intent intent = new Intent("com.mx.garralia.OPEN_URL");
        intent.putExtra("url", url);
        intent.putExtra("newtab", true);
        DebugLog.logInfo();
        box.setMessage(messageText);
        box.setCloseCallback(callback);
        box.setIntent(intent);
        box.show();
    }

    public static void showRssListBox(TopListViewMessageBox box, CharSequence messageText, String sectionId, MessageBoxCloseCallback callback) {
        Intent intent = new Intent("com.mx.garralia.OPEN_RSS_LIST");
        // The url extra is the fixed prefix with sectionId appended; ShowMessageTask rejects an
        // empty sectionId before this is called.
        intent.putExtra("url", "mx://news/" + sectionId);
        intent.putExtra("newtab", true);
        DebugLog.logInfo();
        box.setMessage(messageText);
        box.setCloseCallback(callback);
        box.setIntent(intent);
        box.show();
    }
}
