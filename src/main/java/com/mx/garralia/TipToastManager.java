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
     * Lazily created on first call with no locking, so getInstance is expected to be called from
     * one thread only.
     */
    private static TipToastManager instance = null;

    /**
     * Tag bits 30 and 31 are modifiers; the low bits pick the tip itself.
     */
    private static final int TIP_DISABLE_FLICK = 0x40000000;
    /**
     * Bit 31 makes the tag negative as an int, so the switch cases with this bit are written in
     * hex.
     */
    private static final int TIP_DISABLE_MULTI_TOUCH = 0x80000000;

    // Self-defined Message
    static int MSG_SHOW_TOAST = 1000;
    static int MSG_RESET_FLAG = 1001;

    /**
     * Static bit set of tags shown in this process; it is cleared only by reset(), not by a new
     * instance.
     */
    static int shownFlags = 0;

    private Context context;

    /**
     * Set while a toast is on screen and cleared six seconds later by ToastHandler, so at most one
     * tip shows at a time.
     */
    boolean toastShowing = false;
    private boolean enabled = true;

    private Handler handler = new ToastHandler(this);

    // a summary of how many times each tip have shown
    // one char represents one tip type
    private char[] tipCounts = new char[32];

    /**
     * Gets the instance
     */
    public static TipToastManager getInstance() {
        if (instance == null) {
            instance = new TipToastManager();
        }

        return instance;
    }

    private TipToastManager() {
    }

    /**
     * Must run before showTip, which returns at once while context is null.
     */
    public final void init(Context context) {
        this.context = context;

        // Loads how many times each tip has shown
        String counts = PreferenceManager.getDefaultSharedPreferences(
                this.context).getString("max_tip_key", "");
        // An empty preference means nothing has been saved yet, so each of the 32 slots starts at
        // the char '0'.
        if (counts.equals("")) {
            // if the preference is empty, we put all the tips 0 times
            for (int i = 0; i < 32; ++i) {
                tipCounts[i] = '0';
            }
        } else {
            // The saved string replaces the array as it stands, so its length sets how many tip
            // slots can be indexed.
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

        boolean isPortrait =
                this.context.getResources().getConfiguration()
                        .orientation == Configuration.ORIENTATION_PORTRAIT;

        // Also skipped in landscape, and skipped for any tag whose bits were all set earlier in
        // this process.
        if (this.toastShowing ||
                !isPortrait   ||
                (shownFlags & tipTag) == tipTag) {
            return; // return directly
        }

        // Tips without the multi-touch flag are only shown the first time
        if ((tipTag & TIP_DISABLE_MULTI_TOUCH)
                != TIP_DISABLE_MULTI_TOUCH && isShown(tipTag)) {
            // Marks the tag for this process so the next call is turned away by the cheaper check
            // above.
            shownFlags |= tipTag;
            return;
        }
        // Tags carrying both modifier bits are gesture tips and are suppressed when
        // "cancel_gesture" is true.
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
                LinearLayout.inflate(this.context, 2130903164,
                        null);
        TextView textView = (TextView) toastView
                .findViewById(2131231178);
        ImageView image = (ImageView) toastView
                .findViewById(2131231177);
        ImageView logo = (ImageView) toastView
                .findViewById(2131231179);
        TextView textView2 = (TextView) toastView
                .findViewById(2131231180);

        textView.setSingleLine(false);
        // Matched against the whole tag, modifier bits included; an unmatched tag hits default, so
        // the toast has no view set.
        switch (tipTag) {
            case 0x80000100:
                textView.setText(2131165780);
                logo.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                toast.setView(toastView);
                break;
            case 0x80000200:
                textView.setText(2131165798);
                logo.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                toast.setView(toastView);
                break;
            case 1:
                textView.setText(2131165660);
                logo.setImageResource(2130838094);
                textView2.setText(2131165659);
                toast.setView(toastView);
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 4:
                textView.setText("input keywords for search");
                toastView.setBackgroundResource(2130838041);
                toast.setView(toastView);
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 8:
                textView.setText(2131165660);
                logo.setImageResource(2130838096);
                textView2.setText(2131165656);
                toast.setView(toastView);
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 16:
                textView.setText(2131165660);
                logo.setImageResource(2130838097);
                textView2.setText(2131165658);
                toast.setView(toastView);
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 32:
                textView.setText(2131165660);
                logo.setImageResource(2130838098);
                textView2.setText(2131165657);
                toast.setView(toastView);
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 64:
                textView.setText(2131165824);
                toastView.setBackgroundResource(2130838041);
                toast.setGravity(Gravity.TOP, 0,
                        (int) this.context.getResources().getDimension(2131296756));
                toast.setView(toastView);
                break;
            case 128:
                image.setVisibility(View.GONE);
                textView.setWidth((int) this.context.getResources()
                        .getDimension(2131296757));
                textView.setGravity(Gravity.CENTER);
                textView.setText(2131165764);
                toastView
                        .setBackgroundResource(2130838040);
                toast.setGravity(
                        Gravity.BOTTOM,
                        (int) this.context.getResources().getDimension(
                                2131296744),
                        (int) this.context.getResources().getDimension(
                                2131296745));
                toast.setView(toastView);
                break;
            case 256:
                image.setVisibility(View.GONE);
                textView.setWidth((int) this.context.getResources()
                        .getDimension(2131296759));
                textView.setGravity(Gravity.CENTER);
                textView.setText(2131165829);
                textView.setSingleLine(false);
                toastView
                        .setBackgroundResource(2130838041);
                toast.setGravity(Gravity.TOP,
                        this.context.getResources().getDimensionPixelOffset(
                                2131296746),
                        this.context.getResources().getDimensionPixelOffset(
                                2131296747));
                toast.setView(toastView);
                break;
            case 1024:
                textView.setText(2131165827);
                toastView.setBackgroundResource(2130838041);
                toast.setGravity(Gravity.TOP, 0,
                        (int) this.context.getResources().getDimension(2131296753));
                toast.setView(toastView);
                break;
            case 2048:
                textView.setText(2131165826);
                toast.setGravity(Gravity.TOP, 0,
                        (int) this.context.getResources().getDimension(2131296754));
                toast.setView(toastView);
                break;
            case 4096:
                textView.setText(2131165661);
                logo.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                toast.setView(toastView);
                break;
            case 8192:
                textView.setText(2131165662);
                logo.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                toast.setView(toastView);
                break;
            case 16384:
                textView.setText(2131165660);
                logo.setImageResource(2130838099);
                textView2.setText(2131165663);
                toast.setView(toastView);
                toast.setGravity(Gravity.TOP, 0, 90);
                break;
            case 32768:
                textView.setText(2131165372);
                logo.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                toast.setView(toastView);
                toast.setGravity(Gravity.BOTTOM, 0, 90);
                break;
            case 131072:
                textView.setText(2131165825);
                toast.setGravity(Gravity.TOP, 0,
                        (int) this.context.getResources().getDimension(2131296754));
                toast.setView(toastView);
                break;
            case 262144:
                image.setVisibility(View.GONE);
                textView.setText(2131165840);
                toastView
                        .setBackgroundResource(2130838040);
                toast.setGravity(
                        Gravity.BOTTOM,
                        (int) this.context.getResources().getDimension(
                                2131296760),
                        (int) this.context.getResources().getDimension(
                                2131296761));
                toast.setView(toastView);
                break;
            case 524288:
                image.setVisibility(View.GONE);
                textView.setWidth((int) this.context.getResources()
                        .getDimension(2131296758));
                textView.setGravity(Gravity.CENTER);
                textView.setText(2131165860);
                toastView
                        .setBackgroundResource(2130838040);
                toast.setGravity(
                        Gravity.BOTTOM,
                        (int) (0.0F - this.context.getResources().getDimension(
                                2131296744) / 3.0F),
                        (int) this.context.getResources().getDimension(
                                2131296745));
                toast.setView(toastView);
                break;
            case 1048576:
                textView.setText(2131165875);
                toastView
                        .setBackgroundResource(2130838042);
                toast.setGravity(
                        Gravity.TOP,
                        (int) this.context.getResources().getDimension(
                                2131296750),
                        (int) this.context.getResources().getDimension(
                                2131296751));
                toast.setView(toastView);
                break;

            default:
                break;
        }

        // Shown now and again after two seconds, which stretches one tip across two long toast
        // periods.
        toast.show();
        // Update toast display flag.
        this.toastShowing = true;
        this.handler.sendMessageDelayed(
                this.handler.obtainMessage(MSG_SHOW_TOAST, toast), 2000L);
        this.handler.sendMessageDelayed(
                this.handler.obtainMessage(MSG_RESET_FLAG, toast), 6000L);

        // The tag is recorded in shownFlags and counted even when the switch had no case for it.
        int type = tipTag;
        TipToastManager.shownFlags |= type;

        // Add tip type counts.
        this.tipCounts[MiscUtils.log2(type)]++;
        // Snapshot taken here so the queued save writes this state even if the array changes
        // later.
        final String tips = new String(this.tipCounts);
        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this.context);

        // Saves how many times each tip has shown.
        AsyncQueue.getInstance().postAtFront(
                new SaveTipRunnable(this, preferences, tips));
    }

    public static void reset() {
        TipToastManager.shownFlags = 0;
    }

    /**
     * Checks whether the tip has been shown before.
     *
     * @param type the tip type
     */
    private boolean isShown(int type) {
        try {
            // A saved count of '1' or more means already shown. Any exception, such as an index
            // out of range, is treated as shown, so the tip is suppressed.
            return this.tipCounts[MiscUtils.log2(type)] >= '1';
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Lasts until the process ends; there is no method to enable tips again.
     */
    public final void disable() {
        enabled = false;
    }
}
