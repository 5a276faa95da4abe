/*
 * Builds the browser's dialogs from a single shared instance. Each method inflates or creates its
 * content and attaches a dedicated listener object that receives this instance plus whatever the
 * handler needs, such as the activity, a callback or a target string. The show methods display the
 * dialog themselves, while the create methods return it unshown for the caller to show. Two
 * methods build on the application context, set an explicit window type, and do nothing unless
 * NetworkUtils.isAppRunning reports the app as running.
 */
package com.mx.garralia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.widget.MxAlertDialog;
import com.mx.garralia.util.HashUtils;

public class BrowserDialogs {
    private static BrowserDialogs instance = null;

    private BrowserDialogs() {
    }

    /**
     * Created lazily. The second null check inside the class lock keeps concurrent first calls
     * from creating two instances.
     */
    public static BrowserDialogs getInstance() {
        if (instance == null) {
            synchronized (BrowserDialogs.class) {
                if (instance == null) {
                    instance = new BrowserDialogs();
                }
            }
        }
        return instance;
    }

    /**
     * The text view scrolls, so long text stays readable inside the dialog. The single yes button
     * only dismisses.
     */
    public final void showTextDialog(Activity activity, String str) {
        TextView textView = new TextView(activity);
        textView.setText(str);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setTextColor(activity.getResources().getColor(R.color.selectlabelcolor));
        new MxAlertDialog.Builder(activity).setView(textView).setPositiveButton(R.string.yes, new DismissDialogListener(this)).create().show();
    }

    public static void showCloudTip(Activity activity) {
        CloudTransferHelper.showTransferDialog(activity, R.string.cloud_transfer_tip_title, R.string.cloud_transfer_none_tip);
    }

    /**
     * The button row is hidden, so the confirm view is the only way to close the dialog through
     * its content. The width comes from a dimension resource, and a height of -2 means wrap
     * content.
     */
    public final void showInfoDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.MxDialog);
        View inflate = View.inflate(activity, R.layout.dialog_broswer_menu_image_info, null);
        ((TextView) inflate.findViewById(R.id.info_text)).setText(R.string.image_cannot_be_saved);
        inflate.findViewById(R.id.confirm).setOnClickListener(new DialogDismissClickListener(this, dialog));
        inflate.findViewById(R.id.btn_layout).setVisibility(View.GONE);
        dialog.setContentView(inflate, new ViewGroup.LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.dialog_image_info_width), -2));
        dialog.show();
    }

    /**
     * The builder gets the application context rather than the activity, which is why the window
     * type is set explicitly before show. Touching outside the dialog or pressing back cancels it.
     */
    public final void showAlertWindow(Activity activity, String str) {
        if (NetworkUtils.isAppRunning(activity, activity.getPackageName())) {
            MxAlertDialog.Builder builder = new MxAlertDialog.Builder(activity.getApplication());
            builder.setTitle(R.string.reminder);
            builder.setMessage(str);
            builder.setPositiveButton(R.string.yes, new DialogDismissListener2(this));
            MxAlertDialog show = builder.create();
            show.getWindow().setType(2003);
            show.setCanceledOnTouchOutside(true);
            show.setCancelable(true);
            show.show();
        }
    }

    /**
     * str is converted by HashUtils.toDisplayText before display. str2 is passed only to the
     * positive button's listener. Font size and padding come from pixel dimensions.
     */
    public final void showMessageDialog(Activity activity, String str, String str2) {
        if (!NetworkUtils.isAppRunning(activity, activity.getPackageName())) {
            return;
        }
        TextView textView = new TextView(activity);
        textView.setText(HashUtils.toDisplayText(str));
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setTextColor(Color.BLACK);
        // A pixel offset passed to setTextSize with the pixel unit.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelOffset(R.dimen.dialog_font_size));
        // The same pixel offset is used for all four sides of the padding.
        int dimensionPixelOffset = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_padding);
        textView.setPadding(dimensionPixelOffset, dimensionPixelOffset, dimensionPixelOffset, dimensionPixelOffset);
        MxAlertDialog.Builder builder = new MxAlertDialog.Builder(activity.getApplication());
        builder.setTitle(R.string.reminder).setView(textView).setPositiveButton(R.string.yes, new DownloadConfirmListener(this, activity, str2)).setNegativeButton(R.string.no, new NoOpClickListener(this)).setOnCancelListener(new NoOpCancelListener(this));
        MxAlertDialog show = builder.create();
        show.getWindow().setType(2003);
        show.show();
    }

    /**
     * str and i are not shown in the dialog. They are passed, together with actionCallback, to the
     * positive button's listener. The inflated layout is added below the fixed title and message.
     */
    public final void showConfirmDialog(Activity activity, String str, int i, ActionCallback actionCallback) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(activity, R.layout.dialog_confirm_prereading_toggle, null);
        new MxAlertDialog.Builder(activity).setTitle(R.string.open_preread_message_title).setMessage(R.string.open_preread_message_message).setView(linearLayout).setPositiveButton(R.string.open_preread_message_ok, new PrereadOnListener(this, actionCallback, i, str)).setNegativeButton(R.string.no, new PrereadOffListener(this)).create().show();
    }

    /**
     * str2 and str3 fill the two message lines, while str goes to both button listeners. The
     * dialog is returned unshown.
     */
    public final Dialog createTwoLineDialog(Activity activity, String str, String str2, String str3) {
        Dialog create;
        View inflate = View.inflate(activity, R.layout.dialog_two_lines, null);
        TextView textView = (TextView) inflate.findViewById(R.id.message);
        TextView textView2 = (TextView) inflate.findViewById(R.id.message2);
        textView.setText(str2);
        textView2.setText(str3);
        create = new MxAlertDialog.Builder(activity).setView(inflate).setTitle(R.string.set).setPositiveButton(R.string.login_now, new OpenCloudClickListener(this, str, activity)).setNegativeButton(R.string.through_visitor, new ClearUserCacheListener(this, activity, str)).create();
        return create;
    }

    /**
     * One listener serves both buttons and tells them apart by the button index, so the origin and
     * callback are shared by the allow and deny answers.
     */
    public final Dialog createGeolocationDialog(Context context, String str, GeolocationPermissions.Callback callback) {
        MxAlertDialog.Builder builder = new MxAlertDialog.Builder(context);
        builder.setMessage(R.string.geolocationWarning);
        GeolocationClickListener geolocationClickListener = new GeolocationClickListener(this, callback, str);
        builder.setPositiveButton(R.string.Yes, geolocationClickListener);
        builder.setNegativeButton(R.string.No, geolocationClickListener);
        return builder.create();
    }

    /**
     * The saved brightness is set before the change listener is attached, so filling in the stored
     * value does not apply it to the window. Dragging afterwards previews each value live. OK
     * hands over the seek bar and checkbox, and the second button restores the saved value.
     */
    public final Dialog createBrightnessDialog(Activity activity) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.seek_bar, null);
        CheckBox checkBox = (CheckBox) viewGroup.findViewById(R.id.autoBrightness);
        SeekBar seekBar = (SeekBar) viewGroup.findViewById(R.id.progressBar);
        seekBar.setProgress(BrowserPreferences.getInstance().getBrightness());
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this, activity));
        String string = activity.getString(R.string.ok);
        String string2 = activity.getString(R.string.brightness);
        MxAlertDialog.Builder builder = new MxAlertDialog.Builder(activity);
        return builder.setTitle(string2).setView(viewGroup).setPositiveButton(string, new BrightnessConfirmListener(this, seekBar, activity, checkBox)).setNegativeButton(R.string.defaultBright, new ResetBrightnessListener(this, activity)).create();
    }
}
