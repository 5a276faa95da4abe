/*
 * Supplies a View; ClientPage and ClientViewSetter both extend it.
 */
package com.mx.braretro;

import android.view.View;

public interface ViewProvider {
    View getView();
}
