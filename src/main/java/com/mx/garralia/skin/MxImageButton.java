/*
 * An image button that follows the skin. At construction it registers with ActionBroadcastManager
 * for the skin-changed action, and on each such action it asks SkinResourceManager for the
 * drawable of its stored resource id and shows it.
 */
package com.mx.garralia.skin;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.SkinResourceManager;

/**
 * An image button that keeps the id of its icon and loads it again from the skin when the skin
 * changes ("com.mx.action.skin.changed").
 */
public class MxImageButton extends ImageButton implements ActionReceiver {
    private int drawableRes;

    public MxImageButton(Context context, int drawableRes) {
        super(context);
        // The icon is not set here. It appears once the caller sets it, or when the first skin
        // change loads drawableRes.
        this.drawableRes = drawableRes;
        ActionBroadcastManager.getInstance().registerListener("com.mx.action.skin.changed", this);
    }

    /**
     * Sets the icon id used on the next skin change; the caller sets the drawable itself.
     */
    public void setDrawableResource(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        // The id is looked up in the skin now in use, so the same id can give a different picture
        // under each skin.
        setImageDrawable(SkinResourceManager.getInstance().getDrawable(drawableRes));
    }
}
