/*
 * Builds the three-column grid of official skins and keeps its list. refresh rebuilds skins from
 * the package manager and marks the skin in use. OfficialSkinAdapter draws the list,
 * SkinBitmapCache gets the icons through loadBitmap, and the click, long-click and context-menu
 * listeners act on the rows. selectSkin stores the package name, selects this section and
 * broadcasts the change, and onCreateContextMenu shows the row's menu in the app's popup.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.SkinResourceManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The official skins: the built-in skin (the app's own package, AppConfig.builtInSkinPackage) and
 * the installed skin packages, which are named under "com.mx.garralia.skin." as the DIY skin
 * package is (that one belongs to the DIY section). Each cell shows the package's icon and the name
 * it gives itself (its skin_name string); the last cell opens the skin store. A tap applies the
 * skin, a long press offers to uninstall a downloaded one.
 */
final class OfficialSkinViewWrapper extends SkinItem implements View.OnCreateContextMenuListener {

    /**
     * The DIY package starts with this prefix too, so refresh leaves it out by its full name.
     */
    static final String SKIN_PACKAGE_PREFIX = "com.mx.garralia.skin.";

    final MxSkinCenterClientView clientView;

    final Context context;

    final OfficialSkinAdapter adapter;

    final GridView gridView;

    final ArrayList<SkinInfo> skins = new ArrayList<SkinInfo>();

    final SkinBitmapCache bitmapCache;

    final OfficialSkinContextMenuListener contextMenuListener;

    OfficialSkinViewWrapper(MxSkinCenterClientView clientView) {
        this.clientView = clientView;
        context = clientView.getActivity();
        bitmapCache = new SkinBitmapCache(this);
        adapter = new OfficialSkinAdapter(this);
        contextMenuListener = new OfficialSkinContextMenuListener(this);
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OfficialSkinItemClickListener(this));
        gridView.setOnItemLongClickListener(new OfficialSkinItemLongClickListener(this));
        gridView.setOnCreateContextMenuListener(this);
    }

    @Override
    View getView() {
        return gridView;
    }

    /**
     * Lists the skin packages again and marks the one in use.
     */
    @Override
    void refresh() {
        // Clearing first keeps repeated refreshes from duplicating entries.
        skins.clear();
        String current = SkinResourceManager.getInstance().getSkinPackageName();
        // The built-in skin is always added first, apart from the package scan.
        skins.add(newSkinInfo(AppConfig.builtInSkinPackage, current));
        // The order of the other skins follows the order of the list that getInstalledPackages
        // returns.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            // For example, com.mx.garralia.skin.blue is listed, while com.mx.garralia.skin.diy and
            // packages without the prefix are not.
            if (info.packageName.startsWith(SKIN_PACKAGE_PREFIX)
                    && !"com.mx.garralia.skin.diy".equals(info.packageName)) {
                skins.add(newSkinInfo(info.packageName, current));
            }
        }
        String message = "official skins: " + skins.size() + " current: " + current;
        DebugLog.debug();
        adapter.notifyDataSetChanged();
    }

    private SkinInfo newSkinInfo(String packageName, String current) {
        SkinInfo info = new SkinInfo();
        info.packageName = packageName;
        // The shown name comes from the package's own string through SkinResourceManager.
        info.name = SkinResourceManager.getInstance().getPackageString(packageName);
        // A cell is marked only while this section is selected, so no official cell is highlighted
        // while the DIY skin is in use.
        info.selected = isSelected() && packageName.equals(current);
        return info;
    }

    /**
     * The package's icon as a bitmap; null when the package is gone.
     */
    Bitmap loadBitmap(String packageName) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            // A bitmap icon is returned as it is, with no copy drawn.
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // Some drawables report an intrinsic size of -1, and createBitmap throws on sizes
            // below 1. The max turns -1 by -1 into a 1 by 1 bitmap.
            int width = Math.max(icon.getIntrinsicWidth(), 1);
            int height = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A drawable draws within its bounds, so without setBounds it would draw nothing.
            icon.setBounds(0, 0, width, height);
            icon.draw(new Canvas(bitmap));
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.warn();
            return null;
        }
    }

    /**
     * Makes the skin the one in use: kept as "default_skin_name", so SkinResourceManager reads
     * its resources from now on and after a restart, and announced with
     * "com.mx.action.skin.changed" so the toolbars and menus load their drawables again.
     */
    void selectSkin(SkinInfo info) {
        SkinResourceManager.getInstance().clearUnresolvedPackage(info.packageName);
        // The name is stored before the selection and the broadcast, so the steps that follow read
        // the new skin.
        SkinPrefs.putStringPref(context, "default_skin_name", info.packageName);
        clientView.itemList.selectItem(MxSkinCenterClientView.OFFICIAL_ITEM);
        ActionBroadcastManager.getInstance().sendGlobalBroadcast(new Intent("com.mx.action.skin.changed"));
    }

    /**
     * A long press that the long-click listener leaves unhandled opens the row's menu
     * (OfficialSkinContextMenuListener) in the app's own popup; the system menu stays empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MxListPopup popup = clientView.getActivity().getMainFrame().newContextMenu(clientView, clientView, menuInfo);
        // onCreateMenu decides whether this row has a menu. When it returns false the popup is
        // never shown.
        if (contextMenuListener.onCreateMenu(popup, menuInfo)) {
            // populate runs before the count check, so the count includes the items onCreateMenu
            // added.
            popup.populate();
            // The built-in skin's menu is empty and is not shown.
            if (popup.adapter.getCount() > 0) {
                clientView.contextMenu = popup;
                popup.showAtLocation(Gravity.CENTER, 0, 0);
            }
        }
    }
}
