/*
 * Per-row cache of a channel item's views and of the ChannelInfo built at its last bind, kept in
 * the row's tag.
 */
package com.mx.garralia.navigation.reader;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ChannelViewHolder {
    public CheckBox checkBox;
    public ChannelInfo data;
    public ImageView iconView;
    public TextView titleView;
}
