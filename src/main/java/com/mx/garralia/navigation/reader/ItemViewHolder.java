/*
 * Holds the child views of one list row, looked up once in ReaderListAdapter.bindView and kept in
 * the row's tag so later binds skip findViewById.
 */
package com.mx.garralia.navigation.reader;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    public ImageView iconView;

    public TextView titleView;
    public TextView dateView;
    public TextView briefView;
    public ImageView thumbnailView;
    public TextView creatorView;

    public ViewGroup itemContainer;
    
    final ReaderListAdapter adapter;
    
    ItemViewHolder(ReaderListAdapter adapter){
        this.adapter = adapter;
    }
}
