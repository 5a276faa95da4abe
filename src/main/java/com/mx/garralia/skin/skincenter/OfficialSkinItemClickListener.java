/*
 * Handles taps in the skin list. The last position opens the skin store in the browser activity.
 * Any other row passes the SkinInfo from its view tag to the wrapper for selection, then refreshes
 * the adapter so the rows redraw.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.MxBrowserActivity;

final class OfficialSkinItemClickListener implements AdapterView.OnItemClickListener {

    final OfficialSkinViewWrapper wrapper;

    OfficialSkinItemClickListener(OfficialSkinViewWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last entry opens the skin store
        if (position == wrapper.adapter.getCount() - 1) {
            // Setting the class name sends this custom action straight to the browser activity in
            // this app, with the store URI as data.
            Intent intent = new Intent("com.mx.garralia.OPEN_CURRENT");
            intent.setData(Uri.parse("mx://skstore"));
            intent.putExtra("appid", "com.mx.garralia.local");
            intent.setClassName(wrapper.context, MxBrowserActivity.class.getName());
            wrapper.context.startActivity(intent);
            return;
        }

        SkinInfo item = (SkinInfo) view.getTag();
        if (item != null) {
            wrapper.selectSkin(item);
        }

        // Runs even when the row had no tag.
        wrapper.adapter.notifyDataSetChanged();
    }

}
