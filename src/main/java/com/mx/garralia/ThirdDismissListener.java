/*
 * Dialog listener that only dismisses the dialog, whichever button or item was clicked.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class ThirdDismissListener implements DialogInterface.OnClickListener
{
  ThirdDismissListener(MxBrowserActivity activity)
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
