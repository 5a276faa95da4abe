/*
 * Base for the skin center's sections. select and deselect set the single selected flag and then
 * call refresh, so refresh always draws with the new state. Subclasses supply the view and
 * refresh, and onIntent and onShown default to a refresh and can be overridden.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Intent;
import android.view.View;

/**
 * One section of the skin center (the official skins, the DIY skin): its view, whether its skin is
 * the one in use, and what it does when the page is shown or a skin broadcast arrives.
 */
abstract class SkinItem {

    /**
     * Starts false. The client view chooses which section is selected when it adds them.
     */
    private boolean selected = false;

    /**
     * The section's view, added to the skin center page.
     */
    abstract View getView();

    /**
     * Shows the section's data again.
     */
    abstract void refresh();

    final void select() {
        selected = true;
        refresh();
    }

    final void deselect() {
        selected = false;
        refresh();
    }

    final boolean isSelected() {
        return selected;
    }

    /**
     * A skin was installed, removed or downloaded: the data is shown again.
     */
    void onIntent(Intent intent) {
        refresh();
    }

    void onShown() {
        refresh();
    }
}
