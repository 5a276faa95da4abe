package com.mx.garralia;

import android.content.DialogInterface;

final class SecondDismissListener implements DialogInterface.OnClickListener
{
  SecondDismissListener(MxBrowserActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Closes the dialog whatever button was pressed.
    dialog.dismiss();
  }

  final MxBrowserActivity activity;
}
