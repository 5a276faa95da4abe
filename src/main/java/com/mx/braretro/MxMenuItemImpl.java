/*
 * Menu entry view inflated from a caller-given layout; its title and icon child views are looked
 * up by the ids passed in. It serves as a CommandItem and compares equal to any CommandItem with
 * the same command id. bindResources also subscribes the item to the skin-change broadcast, after
 * which onReceiveAction reloads the skinned icon and title color.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.kochava.R;

public class MxMenuItemImpl extends    LinearLayout implements    CommandItem,    ActionReceiver {

private int commandId;
private int iconId;
private int titleId;
private int group;
private boolean visible;
private int titleViewId;
private int iconViewId;

public MxMenuItemImpl(Context context, int layout, int iconViewId, int titleViewId) {
    super(context);
    // -1 marks a field with no resource; an iconId of -1 stops onReceiveAction from reloading the
    // icon.
    iconId = -1;
    titleId = -1;
    visible = true;
    this.titleViewId = -1;
    this.iconViewId = -1;
    // The layout is inflated before the view ids are stored; the lookups that use those ids happen
    // only in later calls.
    LayoutInflater.from(context).inflate(layout, this);
    this.titleViewId = titleViewId;
    this.iconViewId = iconViewId;
}

/**
 * The only place that subscribes to skin changes, so items filled through bindText or createItem
 * keep their old icon and title color when the skin changes. The title and icon resource ids are
 * kept for reloading.
 */
public final MxMenuItemImpl bindResources(int titleId, int iconId, int command_id) {
    ActionBroadcastManager.getInstance().registerListener("com.mx.action.skin.changed", this);
    ((TextView) findViewById(titleViewId)).setText(titleId);
    ((ImageView) findViewById(iconViewId)).setImageDrawable(SkinResourceManager.getInstance().getDrawable(iconId));
    ((TextView) findViewById(titleViewId)).setTextColor(SkinResourceManager.getInstance().getColor(R.color.menu_text_bg));
    this.titleId = titleId;
    this.iconId = iconId;
    commandId = command_id;
    return this;
}

public final MxMenuItemImpl bindText(CharSequence title, Drawable icon, int command_id) {
    ((TextView) findViewById(titleViewId)).setText(title);
    // A null icon leaves whatever image the layout or an earlier call set.
    if (icon != null)
        ((ImageView) findViewById(iconViewId)).setImageDrawable(icon);
    commandId = command_id;
    return this;
}

@Override
public final int getCommandId() {
    return commandId;
}

@Override
public final void setCommandId(int commandId) {
    this.commandId = commandId;
}

@Override
public final void setIcon(Drawable drawable) {
    ((ImageView) findViewById(iconViewId)).setImageDrawable(drawable);
}

@Override
public final void setIconResource(int iconId) {
    // Stored so a later skin change can reload the icon, though only for items that bindResources
    // subscribed.
    this.iconId = iconId;
    setIcon(SkinResourceManager.getInstance().getDrawable(iconId));
}

@Override
public final void setTitle(CharSequence title) {
    ((TextView) findViewById(titleViewId)).setText(title);
    ((TextView) findViewById(titleViewId)).setTextColor(SkinResourceManager.getInstance().getColor(R.color.menu_text_bg));
}

public final void setTitleColorWhite() {
    ((TextView) findViewById(titleViewId)).setTextColor(Color.WHITE);
}

public final int getTitleId() {
    return titleId;
}

public final CharSequence getTitle() {
    return ((TextView) findViewById(titleViewId)).getText();
}

public final Drawable getIcon() {
    return ((ImageView) findViewById(iconViewId)).getDrawable();
}

@Override
public final void resetGroup() {
    group = 0;
}

@Override
public final boolean isVisible() {
    return visible;
}

@Override
public boolean equals(Object obj) {
    // Only the command id is compared, so menuItems.contains in MxMenuImpl treats two different
    // items with the same command as one.
    if (obj instanceof CommandItem)
        return ((CommandItem) obj).getCommandId() == commandId;
    else
        return false;
}

@Override
public void onReceiveAction(Context context, Intent intent) {
    // The icon is reloaded only when both a resource id and an icon view id are set; the title
    // color is reapplied in any case.
    if (intent.getAction().equals("com.mx.action.skin.changed")) {
        if (iconId != -1 && iconViewId != -1)
            ((ImageView) findViewById(iconViewId)).setImageDrawable(SkinResourceManager.getInstance().getDrawable(iconId));
        ((TextView) findViewById(titleViewId)).setTextColor(SkinResourceManager.getInstance().getColor(R.color.menu_text_bg));
    }
}

@Override
public String toString() {
    return (new StringBuilder()).append("MxMenuItemImpl [mCommandId=").append(commandId).append(", mIconId=").append(iconId).append(", mTitleId=").append(titleId).append(", mGroup=").append(group).append(", mVisible=").append(visible).append(", mTitleViewId=").append(titleViewId).append(", mIconViewId=").append(iconViewId).append("]").toString();
}
}
