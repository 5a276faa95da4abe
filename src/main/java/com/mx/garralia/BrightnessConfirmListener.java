/*
 * Confirm handler for the brightness dialog. It saves the seek bar's progress as the brightness
 * preference and applies it to the activity window. When the checkbox is ticked, it also stops the
 * night mode dialog from prompting again, then closes the dialog.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.mx.garralia.preferences.BrowserPreferences;

final class BrightnessConfirmListener implements DialogInterface.OnClickListener
{
    final SeekBar seekBar;
    final Activity activity;
    final CheckBox nightModeBox;
    final BrowserDialogs owner;

    BrightnessConfirmListener(BrowserDialogs owner, SeekBar seekBar, Activity activity, CheckBox nightModeBox)
    {
        this.owner = owner;
        this.seekBar = seekBar;
        this.activity = activity;
        this.nightModeBox = nightModeBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The progress is stored as its decimal string, so 40 is saved as "40".
        BrowserPreferences.getInstance().putString("browser_brightness", String.valueOf(seekBar.getProgress()));
        com.mx.garralia.webutil.NetworkUtils.setBrightness(seekBar.getProgress(), activity.getWindow());
        if(nightModeBox.isChecked())
        {
            // The in-memory flag is set first and then persisted, so the live value and the saved
            // setting match.
            BrowserPreferences.getInstance().nightModeDialogNotPrompt = true;
            BrowserPreferences.getInstance().putBoolean("night_mode_dialog_not_prompt", BrowserPreferences.getInstance().nightModeDialogNotPrompt);
        }
        dialog.dismiss();
    }
}
