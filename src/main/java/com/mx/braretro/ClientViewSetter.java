/*
 * Receives the ClientPage whose view should be shown, and exposes its own view.
 */
package com.mx.braretro;

public interface ClientViewSetter extends ViewProvider {
    void setClientView(ClientPage client);
}
