/*
 * Confirm handler that shows a short "download started" toast, starts a quiet download of the
 * stored path through DownloadHelper with null as the last argument, and closes the dialog.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.mx.garralia.download.DownloadHelper;

final class DownloadConfirmListener implements DialogInterface.OnClickListener
{
    final Activity activity;
    final String path;
    final BrowserDialogs owner;

    DownloadConfirmListener(BrowserDialogs owner, Activity activity, String path)
    {
        this.owner = owner;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The toast is shown before the download call, so it appears even if starting the download
        // fails.
        Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
        DownloadHelper.startQuietDownload(activity, path, null);
        dialoginterface.dismiss();
    }
}
