/*
 * Previews brightness live: each progress change of the dialog's seek bar is applied at once to
 * the activity window. Nothing is saved here, and the start and stop tracking callbacks do
 * nothing.
 */
package com.mx.garralia;

import android.app.Activity;
import android.widget.SeekBar;

import com.mx.garralia.webutil.NetworkUtils;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BrowserDialogs dialogs;
    final Activity activity;

    BrightnessSeekListener(BrowserDialogs dialogs, Activity activity) {
        this.dialogs = dialogs;
        this.activity = activity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // The progress runs from 0 to 100 because createBrightnessDialog sets that maximum. The
        // fromUser flag is ignored, so any change to the progress is applied to the window,
        // whoever makes it.
        NetworkUtils.setBrightness(i, this.activity.getWindow());
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
