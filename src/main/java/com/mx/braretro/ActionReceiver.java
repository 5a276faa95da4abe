/*
 * Callback contract for handling a received action together with its Context and Intent.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;

public interface ActionReceiver {
    void onReceiveAction(Context context, Intent intent);
}
