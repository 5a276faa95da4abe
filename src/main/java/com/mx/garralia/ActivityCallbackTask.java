/*
 * Runnable that, whenever it is run, calls runScheduledTask on the activity it was created with.
 */
package com.mx.garralia;

final class ActivityCallbackTask implements Runnable
{
  ActivityCallbackTask(MxBrowserActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.runScheduledTask();
  }

  final MxBrowserActivity activity;
}
