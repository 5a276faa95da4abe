/*
 * Caches the views of one device row so that CloudDeviceAdapter.getView can reuse them on recycled
 * rows instead of looking them up again.
 */
package com.mx.garralia.cloud;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class DeviceViewHolder
{
    final CloudDeviceAdapter adapter;
    LinearLayout hintLayout;
    ImageView iconView;
    TextView nameView;
    TextView hintView;
    
    DeviceViewHolder(final CloudDeviceAdapter adapter) {
        this.adapter = adapter;
    }
}
