/*
 * Builds and handles the long-press menu for a skin list whose rows carry a SkinInfo in their view
 * tag. onCreateMenu adds the skin menu items only for skins other than the built-in one.
 * onItemSelected turns the delete command into a system uninstall request for that skin's package,
 * started through the wrapper's context.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.widget.AdapterView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.addons.ContextMenuCreator;
import com.mx.braretro.CommandItem;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxMenuInflater;

final class OfficialSkinContextMenuListener implements ContextMenuCreator {

    /**
     * Supplies the context used both to inflate the menu and to start the uninstall activity.
     */
    final OfficialSkinViewWrapper wrapper;

    OfficialSkinContextMenuListener(OfficialSkinViewWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void onItemSelected(CommandItem command, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Rows with no tag carry no SkinInfo, so no command can act on them.
        if (info == null || info.targetView.getTag() == null) {
            return;
        }
        SkinInfo imageInfo = (SkinInfo) info.targetView.getTag();

        switch (command.getCommandId()) {
            case R.id.delete_skin: {
                // A "package:" URI sent with ACTION_DELETE hands the skin's package to the system
                // uninstaller.
                Uri packageURI = Uri.parse("package:" + imageInfo.packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                wrapper.context.startActivity(uninstallIntent);
                break;
            }
        }
    }

    @Override
    public final boolean onCreateMenu(MxListPopup menu, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info == null || info.targetView.getTag() == null) {
            // Still reports the menu as handled, but adds no items.
            return true;
        }

        SkinInfo imageInfo = (SkinInfo) info.targetView.getTag();
        // The built-in skin gets no items, so it is never offered for deletion.
        if (imageInfo.packageName.equals(AppConfig.builtInSkinPackage)) {
            return true;
        }

        MxMenuInflater menuInflater = new MxMenuInflater(wrapper.context);
        menuInflater.inflate(R.xml.skin_contextmenu, menu);

        return true;
    }

}
