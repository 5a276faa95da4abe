/*
 * Dialog button handler that dismisses the dialog whichever button was pressed, ignoring the which
 * argument.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    final MxBrowserActivity activity;
    
    DialogDismissListener(MxBrowserActivity activity) {
        super();
        this.activity = activity;
    }

    /* (not Java doc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
