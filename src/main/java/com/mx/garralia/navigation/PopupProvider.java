/*
 * Supplies a popup window and accepts the position it should act on.
 */
package com.mx.garralia.navigation;

import android.widget.PopupWindow;

public interface PopupProvider
{
    PopupWindow getPopupWindow();

    void setDropPosition(int position);
}
