/*
 * Dialog button listener that runs the activity's checked-option action only when the given check
 * box is ticked, and always closes the dialog.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class CheckBoxConfirmListener implements DialogInterface.OnClickListener
{
  CheckBoxConfirmListener(MxBrowserActivity activity, CheckBox checkBox)
  {
    this.activity = activity;
    this.cb = checkBox;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The box is read at click time, not when the dialog was built.
    if (this.cb.isChecked())
      this.activity.applyCheckedOption();
    dialog.dismiss();
  }

  final MxBrowserActivity activity;
  final CheckBox cb;
}
