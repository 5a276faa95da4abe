/*
 * Caches the icon, title, URL and date views of one history row.
 */
package com.mx.garralia.history;

import android.widget.ImageView;
import android.widget.TextView;

public final class HistoryItemViewHolder {
    ImageView iconView;
    TextView titleView;
    TextView urlView;
    TextView dateView;
}
