/*
 * Shows at most one custom tip toast at a time, each tip chosen by an int tag built from bit
 * values. init loads per-tip show counts from the max_tip_key preference. showTip then checks
 * enablement, portrait orientation, the busy flag and the per-session shownFlags bitmask, builds a
 * tag-specific layout, and shows it. It schedules ToastHandler messages that re-show the toast
 * after 2 s and clear the busy flag after 6 s. Each display raises that tip's count and persists
 * all counts through SaveTipRunnable on AsyncQueue.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.braretro.AsyncQueue;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.MiscUtils;

/**
 * Manages tip toasts
 */
public final class TipToastManager {
    /**
     * Created on the first getInstance call; the constructor is private, so all callers share this
     * one object.
     */
    private static TipToastManager instance = null;

    /**
     * These high bits mark behaviour rather than a tip: bit 31 skips the show-only-once check, and
     * bits 30 and 31 together make the tip depend on the cancel_gesture preference.
     */
    private static final int TIP_DISABLE_FLICK = 0x40000000;
    private static final int TIP_DISABLE_MULTI_TOUCH = 0x80000000;

    // Self-defined Message
    static int MSG_SHOW_TOAST = 1000;
    /**
     * Message codes that ToastHandler compares against msg.what.
     */
    static int MSG_RESET_FLAG = 1001;

    /**
     * Bitmask of tags already shown or suppressed in this process; it is static and cleared only
     * by reset().
     */
    static int shownFlags = 0;

    private Context context;

    /**
     * While true, showTip returns at once, so tips requested during a toast's 6 s window are
     * dropped, not queued.
     */
    boolean toastShowing = false;
    /**
     * Once disable() clears this, no shown code sets it back.
     */
    private boolean enabled = true;

    /**
     * A Handler built without a Looper binds to the creating thread's Looper, so the first
     * getInstance call needs a thread that has one.
     */
    private Handler handler = new ToastHandler(this);

    // a summary of how many times each tip have shown
    // one char represents one tip type
    private char[] tipCounts = new char[32];

    /**
     * Gets the instance
     */
    public static TipToastManager getInstance() {
        // Creates the instance lazily on first use.
        if (instance == null) {
            instance = new TipToastManager();
        }

        return instance;
    }

    private TipToastManager() {
    }

    /**
     * Must run before showTip, which returns early while context is null.
     */
    public final void init(Context context) {
        this.context = context;

        // Loads how many times each tip has shown
        String counts = PreferenceManager.getDefaultSharedPreferences(
                this.context).getString("max_tip_key", "");
        // An empty stored string means no counts were ever saved.
        if (counts.equals("")) {
            // if the preference is empty, we put all the tips 0 times
            for (int i = 0; i < 32; ++i) {
                tipCounts[i] = '0';
            }
        } else {
            // Stored counts replace the array, so its length becomes the stored string's length.
            tipCounts = counts.toCharArray();
        }
    }

    public final void showTip(int tipTag) {
        String message = "enableGuide=" + this.enabled;
        DebugLog.log();

        if (!this.enabled ||
            null == this.context) {
            return;
        }

        // Tips appear only in portrait; in landscape the call returns without marking the tip.
        boolean isPortrait =
                this.context.getResources().getConfiguration()
                        .orientation == Configuration.ORIENTATION_PORTRAIT;

        // Example: if tag 8 was shown earlier in this process, shownFlags & 8 == 8 and the call
        // returns.
        if (this.toastShowing ||
                !isPortrait   ||
                (shownFlags & tipTag) == tipTag) {
            return; // return directly
        }

        // Tips without the multi-touch flag are only shown the first time
        if ((tipTag & TIP_DISABLE_MULTI_TOUCH)
                != TIP_DISABLE_MULTI_TOUCH && isShown(tipTag)) {
            shownFlags |= tipTag;
            return;
        }
        // Only tags with both bits 30 and 31 set read cancel_gesture; when it is true they are
        // never shown.
        if ((tipTag & (TIP_DISABLE_MULTI_TOUCH | TIP_DISABLE_FLICK))
                == (TIP_DISABLE_MULTI_TOUCH | TIP_DISABLE_FLICK)) {
            if (PreferenceManager.getDefaultSharedPreferences(this.context)
                    .getBoolean("cancel_gesture", false)) {
                return; // If customize gesture is disabled, just return here
            }
        }

        Toast toast = new Toast(this.context);
        toast.setDuration(Toast.LENGTH_LONG);

        // Add custom view to toast at here.
        View toastView =
                LinearLayout.inflate(this.context, R.layout.tip_toast,
                        null);
        TextView textView = (TextView) toastView
                .findViewById(R.id.tip_toast_text);
        ImageView image = (ImageView) toastView
                .findViewById(R.id.tip_toast_image);
        ImageView logo = (ImageView) toastView
                .findViewById(R.id.tip_toast_logo);
        TextView textView2 = (TextView) toastView
                .findViewById(R.id.tip_toast_text2);

        textView.setSingleLine(false);
        // Each case sets the text, drawable, background and position for one exact tag value;
        // 0x80000100 is separate from 256 because it also carries bit 31.
        switch (tipTag) {
            case 0x80000100:
                textView.setText(R.string.tip_toast_text_repeat_8);
                logo.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                toast.setView(toastView);
                break;
            case 0x80000200:
                textView.setText(R.string.tip_toast_text_repeat_9);
                logo.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                toast.setView(toastView);
                break;
            case 1:
                textView.setText(R.string.tip_toast_title);
                logo.setImageResource(R.drawable.tip_toast_logo_0);
                textView2.setText(R.string.tip_toast_detail_0);
                toast.setView(toastView);
                // Toast.setGravity takes offsets in pixels, so this 90 is a raw pixel value.
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 4:
                textView.setText("input keywords for search");
                toastView.setBackgroundResource(R.drawable.tip_toast_bg_top);
                toast.setView(toastView);
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 8:
                textView.setText(R.string.tip_toast_title);
                logo.setImageResource(R.drawable.tip_toast_logo_3);
                textView2.setText(R.string.tip_toast_detail_3);
                toast.setView(toastView);
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 16:
                textView.setText(R.string.tip_toast_title);
                logo.setImageResource(R.drawable.tip_toast_logo_4);
                textView2.setText(R.string.tip_toast_detail_4);
                toast.setView(toastView);
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 32:
                textView.setText(R.string.tip_toast_title);
                logo.setImageResource(R.drawable.tip_toast_logo_5);
                textView2.setText(R.string.tip_toast_detail_5);
                toast.setView(toastView);
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 64:
                textView.setText(R.string.tip_toast_text_6);
                toastView.setBackgroundResource(R.drawable.tip_toast_bg_top);
                toast.setGravity(Gravity.TOP, 0,
                        (int) this.context.getResources().getDimension(R.dimen.tip_toast_y_offset_6));
                toast.setView(toastView);
                break;
            case 128:
                image.setVisibility(View.GONE);
                // getDimension returns a float in pixels; the cast truncates it.
                textView.setWidth((int) this.context.getResources()
                        .getDimension(R.dimen.tip_toast_width_7));
                textView.setGravity(Gravity.CENTER);
                textView.setText(R.string.tip_toast_text_7);
                toastView
                        .setBackgroundResource(R.drawable.tip_toast_bg_bottom);
                toast.setGravity(
                        Gravity.BOTTOM,
                        (int) this.context.getResources().getDimension(
                                R.dimen.tip_toast_bottom_x_offset),
                        (int) this.context.getResources().getDimension(
                                R.dimen.tip_toast_bottom_y_offset));
                toast.setView(toastView);
                break;
            case 256:
                image.setVisibility(View.GONE);
                textView.setWidth((int) this.context.getResources()
                        .getDimension(R.dimen.tip_toast_width_8));
                textView.setGravity(Gravity.CENTER);
                textView.setText(R.string.tip_toast_text_8);
                textView.setSingleLine(false);
                toastView
                        .setBackgroundResource(R.drawable.tip_toast_bg_top);
                // getDimensionPixelOffset already gives an int pixel value, truncated, so no cast
                // is needed.
                toast.setGravity(Gravity.TOP,
                        this.context.getResources().getDimensionPixelOffset(
                                R.dimen.tip_toast_x_offset_8),
                        this.context.getResources().getDimensionPixelOffset(
                                R.dimen.tip_toast_y_offset_8));
                toast.setView(toastView);
                break;
            case 1024:
                textView.setText(R.string.tip_toast_text_10);
                toastView.setBackgroundResource(R.drawable.tip_toast_bg_top);
                toast.setGravity(Gravity.TOP, 0,
                        (int) this.context.getResources().getDimension(R.dimen.tip_toast_y_offset_10));
                toast.setView(toastView);
                break;
            case 2048:
                textView.setText(R.string.tip_toast_text_11);
                toast.setGravity(Gravity.TOP, 0,
                        (int) this.context.getResources().getDimension(R.dimen.tip_toast_top_y_offset));
                toast.setView(toastView);
                break;
            case 4096:
                textView.setText(R.string.tip_toast_text_12);
                logo.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                toast.setView(toastView);
                break;
            case 8192:
                textView.setText(R.string.tip_toast_text_13);
                logo.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                toast.setView(toastView);
                break;
            case 16384:
                textView.setText(R.string.tip_toast_title);
                logo.setImageResource(R.drawable.tip_toast_logo_14);
                textView2.setText(R.string.tip_toast_detail_14);
                toast.setView(toastView);
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 32768:
                textView.setText(R.string.tip_toast_text_15);
                logo.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                toast.setView(toastView);
                toast.setGravity(Gravity.BOTTOM, 0, 90);
                break;
            case 131072:
                textView.setText(R.string.tip_toast_text_17);
                toast.setGravity(Gravity.TOP, 0,
                        (int) this.context.getResources().getDimension(R.dimen.tip_toast_top_y_offset));
                toast.setView(toastView);
                break;
            case 262144:
                image.setVisibility(View.GONE);
                textView.setText(R.string.tip_toast_text_18);
                toastView
                        .setBackgroundResource(R.drawable.tip_toast_bg_bottom);
                toast.setGravity(
                        Gravity.BOTTOM,
                        (int) this.context.getResources().getDimension(
                                R.dimen.tip_toast_x_offset_18),
                        (int) this.context.getResources().getDimension(
                                R.dimen.tip_toast_y_offset_18));
                toast.setView(toastView);
                break;
            case 524288:
                image.setVisibility(View.GONE);
                textView.setWidth((int) this.context.getResources()
                        .getDimension(R.dimen.tip_toast_width_19));
                textView.setGravity(Gravity.CENTER);
                textView.setText(R.string.tip_toast_text_19);
                toastView
                        .setBackgroundResource(R.drawable.tip_toast_bg_bottom);
                // The x offset is minus a third of the shared bottom offset, e.g. 30 px becomes
                // -10, shifting this toast left of the other bottom tips.
                toast.setGravity(
                        Gravity.BOTTOM,
                        (int) (0.0F - this.context.getResources().getDimension(
                                R.dimen.tip_toast_bottom_x_offset) / 3.0F),
                        (int) this.context.getResources().getDimension(
                                R.dimen.tip_toast_bottom_y_offset));
                toast.setView(toastView);
                break;
            case 1048576:
                textView.setText(R.string.tip_toast_text_20);
                toastView
                        .setBackgroundResource(R.drawable.tip_toast_bg_side);
                toast.setGravity(
                        Gravity.TOP,
                        (int) this.context.getResources().getDimension(
                                R.dimen.tip_toast_x_offset_20),
                        (int) this.context.getResources().getDimension(
                                R.dimen.tip_toast_y_offset_20));
                toast.setView(toastView);
                break;

            default:
                break;
        }

        // Showing again after 2 s extends the time the toast is visible, and the 6 s reset keeps
        // new tips out until then.
        toast.show();
        // Update toast display flag.
        this.toastShowing = true;
        this.handler.sendMessageDelayed(
                this.handler.obtainMessage(MSG_SHOW_TOAST, toast), 2000L);
        this.handler.sendMessageDelayed(
                this.handler.obtainMessage(MSG_RESET_FLAG, toast), 6000L);

        // After display the tag joins the session mask, so repeat calls before reset() return
        // early.
        int type = tipTag;
        TipToastManager.shownFlags |= type;

        // Add tip type counts.
        this.tipCounts[MiscUtils.log2(type)]++;
        // The string is built here as a snapshot, so later count changes do not affect the write
        // already queued.
        final String tips = new String(this.tipCounts);
        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this.context);

        // Saves how many times each tip has shown.
        AsyncQueue.getInstance().postAtFront(
                new SaveTipRunnable(this, preferences, tips));
    }

    /**
     * Clears only the session mask; the persisted counts stay, so first-time-only tips remain
     * suppressed.
     */
    public static void reset() {
        TipToastManager.shownFlags = 0;
    }

    /**
     * Checks whether the tip has been shown before.
     *
     * @param type the tip type
     */
    private boolean isShown(int type) {
        // A slot holding '1' or higher means the tip has been displayed at least once.
        try {
            return this.tipCounts[MiscUtils.log2(type)] >= '1';
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a slot index outside the array, is treated as shown, so that
            // tip is suppressed.
            return true;
        }
    }

    /**
     * Makes every later showTip call return at the enabled check.
     */
    public final void disable() {
        enabled = false;
    }
}
