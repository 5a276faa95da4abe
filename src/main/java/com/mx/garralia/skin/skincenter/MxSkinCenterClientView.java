/*
 * Hosts the skin center as a browser client view. It builds the two sections, puts the official
 * grid above the DIY row, and registers for the store's refresh action and for package added or
 * removed broadcasts. Both kinds of broadcast reach onReceiveAction, which hands them to
 * SkinItemList to pass on. Loading the URL or reloading refreshes every section, and becoming
 * active tells the sections they are shown. Activity results go to the DIY picker, and context
 * menu picks go to the official skins' menu listener.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.ContextMenu;
import android.widget.LinearLayout;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.CommandItem;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.SkinResourceManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;

/**
 * mx://skin, the skin center: the official skins (OfficialSkinViewWrapper: apply, uninstall, get
 * more from mx://skstore) above the DIY skin (DiySkinItem: a picture of the user's own). The
 * section whose skin is in use is the selected one. A skin package added or removed, or a store
 * skin downloaded ("skin_center_refresh_data_broadcast"), shows the sections again.
 */
public class MxSkinCenterClientView extends MxBrowserClientView implements ActionReceiver {

    /**
     * This is the index of the official section in itemList, fixed by the order of the addItem
     * calls below. DIY_ITEM is 1 for the same reason.
     */
    static final int OFFICIAL_ITEM = 0;

    static final int DIY_ITEM = 1;

    final SkinItemList itemList;

    final OfficialSkinViewWrapper officialSkins;

    final DiySkinItem diySkin;

    /** The menu of the last long press. */
    MxListPopup contextMenu;

    public MxSkinCenterClientView(MxActivity<?> activity, TabListener listener) {
        super(activity, listener);
        itemList = new SkinItemList(this);
        officialSkins = new OfficialSkinViewWrapper(this);
        diySkin = new DiySkinItem(this);
        boolean diyInUse = SkinResourceManager.getInstance().isDiySkin();
        // Exactly one section starts selected: the DIY section when the DIY skin is in use, and
        // the official section otherwise.
        itemList.addItem(officialSkins, !diyInUse);
        itemList.addItem(diySkin, diyInUse);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the grid take all the height the DIY row leaves.
        content.addView(officialSkins.getView(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        content.addView(diySkin.getView(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ActionBroadcastManager.getInstance().registerListener("skin_center_refresh_data_broadcast", this);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI. Without this scheme the filter would match
        // none of them.
        packageFilter.addDataScheme("package");
        ActionBroadcastManager.getInstance().registerFilterListener(packageFilter, this);
    }

    @Override
    protected void doLoadUrl(String url) {
        // The url is not used. Loading any skin-center address only refreshes the sections.
        itemList.refreshAll();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.skin_center_title);
    }

    @Override
    public void onActive() {
        super.onActive();
        itemList.dispatchShown();
    }

    @Override
    public void reload() {
        itemList.refreshAll();
    }

    @Override
    public void destory() {
        super.destory();
        ActionBroadcastManager.getInstance().unregisterListener(this);
    }

    /**
     * A skin package whose skin was in use and that is gone gives way to the built-in skin; then
     * the section of the skin in use is selected.
     */
    final void prepareForIntent() {
        SkinResourceManager manager = SkinResourceManager.getInstance();
        String current = manager.getSkinPackageName();
        // Only an official skin other than the built-in one can be gone, so only such a name is
        // looked up.
        if (!manager.isDiySkin() && !current.equals(AppConfig.builtInSkinPackage)) {
            try {
                // This call serves only as an existence test, and its result is discarded.
                getContext().getPackageManager().getPackageInfo(current, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // For example, if the package named as the current skin has been uninstalled, the
                // built-in package becomes the skin and listeners reload their drawables.
                SkinPrefs.putStringPref(getContext(), "default_skin_name", AppConfig.builtInSkinPackage);
                ActionBroadcastManager.getInstance().sendGlobalBroadcast(new Intent("com.mx.action.skin.changed"));
            }
        }
        // isDiySkin is read after the possible fallback, so the selection matches the skin that is
        // finally in use.
        itemList.selectItem(manager.isDiySkin() ? DIY_ITEM : OFFICIAL_ITEM);
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        // The sections decide what each broadcast means. By default each one refreshes.
        itemList.dispatchIntent(intent);
    }

    /**
     * The results of the camera, the gallery and the crop screen go to the DIY skin's picker.
     */
    @Override
    public void onClientViewResult(Intent data, int requestCode, int resultCode) {
        diySkin.picker.onActivityResult(data, resultCode, requestCode);
    }

    @Override
    public void onMxMenuItemClick(CommandItem item, ContextMenu.ContextMenuInfo menuInfo) {
        // Long-press menus come only from the official grid, so every menu pick goes to its
        // listener.
        officialSkins.contextMenuListener.onItemSelected(item, menuInfo);
    }
}
