/*
 * Action callback that passes its text and index to the activity's performTabAction.
 */
package com.mx.garralia;

final class TabActionTask extends ActionCallback
{
  TabActionTask(MxBrowserActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void execute()
  {
    this.activity.performTabAction(this.text, this.index);
  }

  final MxBrowserActivity activity;
}
