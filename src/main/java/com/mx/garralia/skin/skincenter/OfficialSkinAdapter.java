/*
 * Feeds the official grid from OfficialSkinViewWrapper.skins and adds one extra position past the
 * end. getItem returns null there, and getView turns that null into the get-more cell, which has
 * no tag.
 */
package com.mx.garralia.skin.skincenter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.R;

/**
 * The official skin cells: one per SkinInfo, tagged with it, the skin in use highlighted, and a
 * last untagged cell that leads to the skin store.
 */
final class OfficialSkinAdapter extends BaseAdapter {

    final OfficialSkinViewWrapper wrapper;

    OfficialSkinAdapter(OfficialSkinViewWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public int getCount() {
        // This is one more than the number of skins. For example, 3 skins give 4 cells, with the
        // store cell at position 3.
        return wrapper.skins.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Past the last skin the result is null, and getView relies on that to draw the store
        // cell.
        return position < wrapper.skins.size() ? wrapper.skins.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = new LinearLayout(wrapper.context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView thumbnail = new ImageView(wrapper.context);
        TextView name = new TextView(wrapper.context);
        name.setGravity(Gravity.CENTER);
        cell.addView(thumbnail);
        cell.addView(name);
        SkinInfo info = (SkinInfo) getItem(position);
        if (info == null) {
            name.setText(R.string.skin_get_more);
            return cell;
        }
        // Only skin cells are tagged, so a cell's tag tells a skin apart from the store entry.
        cell.setTag(info);
        // The thumbnail is fetched from the cache by package name. The cache gets it through
        // loadBitmap, so it may be null for a package that is gone.
        thumbnail.setImageBitmap(wrapper.bitmapCache.getBitmap(info.packageName));
        name.setText(info.name);
        if (info.selected) {
            // No else branch is needed, because the cell is new on every call.
            cell.setBackgroundColor(Color.LTGRAY);
        }
        return cell;
    }
}
