/*
 * Choice-dialog listener that closes the dialog and then maps list positions 0, 1 and 2 to three
 * activity commands.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class ModeChoiceDialogListener implements DialogInterface.OnClickListener
{
  ModeChoiceDialogListener(MxBrowserActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();

    // Any other which value, such as a button constant, matches no case and only dismisses the
    // dialog.
    switch (which) {
    case 0:
      this.activity.handleCommand(32968, null);
      break;
    case 1:
      this.activity.handleCommand(32969, null);
      break;
    case 2:
      this.activity.handleCommand(32970, null);
    }
  }

  final MxBrowserActivity activity;
}
