/*
 * Adapts a list of CloudDevice items into rows for MxCloudSendActivity, choosing each row's text
 * color and icon from the device's type and reachability. Each inflated row keeps a
 * DeviceViewHolder as its tag, so when a row is recycled its child views are not looked up again.
 * setDeviceSelected changes one item's selection flag and asks the list to redraw.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;

final class CloudDeviceAdapter extends ArrayAdapter < CloudDevice >
{
    /**
     * The owning activity, used here only for its Resources when looking up colors and drawables.
     */
    final MxCloudSendActivity activity;
    
    public CloudDeviceAdapter(final MxCloudSendActivity activity, final Context context)
    {
        // Passes 0 as the row layout because getView inflates its own layout and does not use
        // ArrayAdapter's default row creation.
        super(context, 0);
        this.activity = activity;
    }
    
    /**
     * Sets the selection flag on the first item whose deviceId equals s, then stops. If nothing
     * matches, nothing changes and no redraw is requested. s must not be null, since equals is
     * called on it.
     */
    public final void setDeviceSelected(final String s, final boolean b)
    {
        for (int i = 0; i < this.getCount(); ++i)
        {
            final CloudDevice cloudDevice = this.getItem(i);
            if (s.equals(cloudDevice.deviceId))
            {
                cloudDevice.setSelected(b);
                this.notifyDataSetChanged();
                final String log = "name: " + cloudDevice.name + " deviceID: " + cloudDevice.deviceId + " isInLAN: " + cloudDevice.inLan;
                DebugLog.info();
                break;
            }
        }
    }
    
    @Override
    public final View getView(final int n, View view, final ViewGroup viewGroup) {
    DeviceViewHolder deviceViewHolder;
    // A null view means no recycled row is available. The hint views start hidden and the icon
    // visible, and the holder is stored as the tag so later calls can skip these lookups.
    if (view == null) {
        deviceViewHolder = new DeviceViewHolder(this);
        view = View.inflate(this.getContext(), R.layout.activity_cloudsend_item, (ViewGroup)null);
        deviceViewHolder.nameView = (TextView) view.findViewById(R.id.id_textview_cloud_send_item_name);
        deviceViewHolder.hintView = (TextView) view.findViewById(R.id.id_textview_cloud_hint);
        deviceViewHolder.hintView.setVisibility(View.GONE);
        deviceViewHolder.hintLayout = (LinearLayout) view.findViewById(R.id.id_linearlayout_cloudhint);
        deviceViewHolder.hintLayout.setVisibility(View.GONE);
        deviceViewHolder.iconView = (ImageView) view.findViewById(R.id.id_imageview_cloudsend_item_icon);
        deviceViewHolder.iconView.setVisibility(View.VISIBLE);
        view.setTag(deviceViewHolder);
    }
    else {
        deviceViewHolder = (DeviceViewHolder) view.getTag();
    }
    final CloudDevice cloudDevice = this.getItem(n);
    // There are three display cases: "device/cloud" gets the cloud icon, "device/load" gets the
    // loading animation, and any other type uses the device's own iconRes with a color that
    // depends on reachability.
    if (cloudDevice.type.equals("device/cloud")) {
        deviceViewHolder.nameView.setTextColor(this.activity.getResources().getColor(R.color.cloud_online_text_color));
        deviceViewHolder.iconView.setImageResource(R.drawable.cloud_item_icon_device_cloud);
    }
    else if (cloudDevice.type.equals("device/load")) {
        deviceViewHolder.nameView.setTextColor(this.activity.getResources().getColor(R.color.cloud_online_text_color));
        final AnimationDrawable animationDrawable = (AnimationDrawable)this.activity.getResources().getDrawable(R.drawable.loading);
        deviceViewHolder.iconView.setImageDrawable(animationDrawable);
        // Only the item whose deviceId is "loading" runs the animation. Other load-type rows stop
        // it and make the icon INVISIBLE rather than GONE, so the row keeps its layout space.
        if ("loading".equals(cloudDevice.deviceId)) {
            animationDrawable.start();
            deviceViewHolder.iconView.setVisibility(View.VISIBLE);
        }
        else {
            animationDrawable.stop();
            deviceViewHolder.iconView.setVisibility(View.INVISIBLE);
            final String tag = MxCloudSendActivity.TAG;
            DebugLog.info();
        }
    }
    else {
        deviceViewHolder.iconView.setImageResource(cloudDevice.iconRes);
        final String log = "getView: name: " + cloudDevice.name + " isOnline: " + cloudDevice.online + " isInLan: " + cloudDevice.inLan;
        DebugLog.info();
        // The offline color is used only when the device is both not online and not in the LAN.
        // Either flag alone keeps the online color.
        if (!cloudDevice.online && !cloudDevice.inLan) {
            deviceViewHolder.nameView.setTextColor(this.activity.getResources().getColor(R.color.cloud_offline_text_color));
        }
        else {
            deviceViewHolder.nameView.setTextColor(this.activity.getResources().getColor(R.color.cloud_online_text_color));
        }
    }
    deviceViewHolder.nameView.setText((CharSequence)cloudDevice.name);
    // When the adapter holds exactly one item, that row also shows the no-device hint text and its
    // layout. Otherwise the hint text is hidden.
    if (this.getCount() == 1) {
        deviceViewHolder.hintView.setText(R.string.cloudsend_no_device_hint);
        deviceViewHolder.hintView.setVisibility(View.VISIBLE);
        deviceViewHolder.hintLayout.setVisibility(View.VISIBLE);
    }
    else {
        deviceViewHolder.hintView.setVisibility(View.GONE);
    }
    return view;
}
}
