/*
 * An adapter over MxSkinStoreClientView.skins that reads the list live, so the list may change
 * only through showSkins and its notify call. Each row decodes its thumbnail file when the row is
 * built.
 */
package com.mx.garralia.skin.skincenter;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The skin store's rows: the thumbnail saved at the skin's thumbnailPath and its name.
 */
final class SkinStoreAdapter extends BaseAdapter {

    final MxSkinStoreClientView view;

    SkinStoreAdapter(MxSkinStoreClientView view) {
        this.view = view;
    }

    @Override
    public int getCount() {
        return view.skins.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions match list indexes one to one, unlike the official grid with its extra cell.
        return view.skins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkinRecord skin = view.skins.get(position);
        LinearLayout row = new LinearLayout(view.getContext());
        ImageView thumbnail = new ImageView(view.getContext());
        // decodeFile returns null when the file is missing or unreadable, for example when the
        // thumbnail fetch failed. The image then stays empty.
        thumbnail.setImageBitmap(BitmapFactory.decodeFile(skin.thumbnailPath));
        row.addView(thumbnail);
        TextView name = new TextView(view.getContext());
        name.setText(skin.name);
        row.addView(name);
        // Tagged with its record, as the official grid's cells are.
        row.setTag(skin);
        return row;
    }
}
