/*
 * Defines what menu code can set on an entry (command id, title, icon) and reads back its id and
 * visibility.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;

/**
 * One entry of a menu or popup; the command id is what a click hands to the command handler.
 */
public interface CommandItem {

    int getCommandId();

    void setCommandId(int commandId);

    void setTitle(CharSequence title);

    void setIcon(Drawable icon);

    void setIconResource(int iconId);

    void resetGroup();

    boolean isVisible();
}
