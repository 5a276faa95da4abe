/*
 * List popup whose item selection is turned into an activity command.
 */
package com.mx.garralia;

import android.view.ViewGroup;

import com.mx.braretro.CommandItem;
import com.mx.braretro.MxListPopup;

final class MenuCommandView extends MxListPopup
{
  MenuCommandView(MxBrowserActivity activity, ViewGroup viewGroup, int layout)
  {
    super(viewGroup, null, layout);
    this.activity = activity;
  }

  @Override
  protected final void onItemSelected(CommandItem item)
  {
    // Only the item's command id is passed on. The second argument is always null from here.
    this.activity.handleCommand(item.getCommandId(), null);
  }

  final MxBrowserActivity activity;
}
