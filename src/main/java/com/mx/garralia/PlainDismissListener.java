/*
 * Dialog listener that only dismisses the dialog, for any button or item that was clicked.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class PlainDismissListener implements DialogInterface.OnClickListener
{
  PlainDismissListener(MxBrowserActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }

  final MxBrowserActivity activity;
}
