/*
 * Builds the DIY section's row, made of a preview image, a take-photo button and a pick-image
 * button, and connects it to a SkinImagePicker that crops to the screen size. A button press
 * starts the picker, which answers through onImageReady. That method saves the picture path,
 * records it in the database, makes the DIY package the current skin, moves the selection to this
 * section, refreshes the official grid and broadcasts the skin change. refresh is called through
 * SkinItem and redraws the preview and the highlight.
 */
package com.mx.garralia.skin.skincenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.SkinResourceManager;
import com.mx.garralia.R;
import com.mx.garralia.webutil.NetworkUtils;

import java.io.File;

/**
 * The DIY skin: a picture of the user's own, taken with the camera or picked from the gallery and
 * cropped to the screen's shape (SkinImagePicker). The picture is kept as "diy_skin_pic" and as a
 * row of the diyskin table, and the DIY skin package ("com.mx.garralia.skin.diy") becomes the skin
 * in use, whose background SkinResourceManager.getDiySkinDrawable gives.
 */
final class DiySkinItem extends SkinItem implements IconLoadCallback, View.OnClickListener {

    /**
     * Stored as default_skin_name when the DIY skin is applied. OfficialSkinViewWrapper leaves
     * this same package name out of its grid.
     */
    static final String DIY_SKIN_PACKAGE = "com.mx.garralia.skin.diy";

    final MxSkinCenterClientView clientView;

    final SkinImagePicker picker;

    final ImageView preview;

    private final LinearLayout view;

    private final Button takePhotoButton;

    DiySkinItem(MxSkinCenterClientView clientView) {
        this.clientView = clientView;
        Activity activity = clientView.getActivity();
        picker = new SkinImagePicker(activity);
        int width = NetworkUtils.getScreenWidth(activity);
        int height = NetworkUtils.getScreenHeight(activity);
        // Both size pairs are the screen's width and height. The output folder is the same "skin"
        // folder that the store uses for its files.
        picker.setCropParams(new File(activity.getFilesDir(), "skin").getPath(), width, height, width, height);
        picker.setCallback(this);

        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.HORIZONTAL);
        preview = new ImageView(activity);
        preview.setAdjustViewBounds(true);
        // With adjustViewBounds the preview keeps the picture's aspect within a quarter of the
        // screen width across and a third of it in height. For example, a 1080-wide screen gives
        // at most 270 by 360.
        preview.setMaxHeight(width / 3);
        view.addView(preview, new LinearLayout.LayoutParams(width / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
        takePhotoButton = new Button(activity);
        takePhotoButton.setText(R.string.skin_take_photo);
        takePhotoButton.setOnClickListener(this);
        view.addView(takePhotoButton);
        Button pickButton = new Button(activity);
        pickButton.setText(R.string.skin_pick_image);
        pickButton.setOnClickListener(this);
        view.addView(pickButton);
    }

    @Override
    View getView() {
        return view;
    }

    /**
     * Shows the DIY picture, marked while the DIY skin is in use.
     */
    @Override
    void refresh() {
        preview.setImageDrawable(SkinResourceManager.getInstance().getDiySkinDrawable());
        view.setBackgroundColor(isSelected() ? Color.LTGRAY : Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        // Only these two buttons have this listener, so any other view is the pick button.
        if (v == takePhotoButton) {
            picker.takePhoto();
        } else {
            picker.pickImage();
        }
    }

    /**
     * Stores the cropped picture and applies it.
     */
    @Override
    public void onImageReady(String path) {
        // The path and the skin name are stored before the selection moves and the broadcast goes
        // out, since the steps after them re-read the skin in use.
        SkinPrefs.putStringPref(clientView.getActivity(), "diy_skin_pic", path);
        SkinDatabase.clearSelection();
        SkinDatabase.insert(new File(path).getName(), path, path, null, null, 0, true, 0);
        SkinPrefs.putStringPref(clientView.getActivity(), "default_skin_name", DIY_SKIN_PACKAGE);
        // Moves the highlight to the DIY section.
        clientView.itemList.selectItem(MxSkinCenterClientView.DIY_ITEM);
        // The official cells are recomputed against the skin in use. The grid leaves out the DIY
        // package, so none of them can match it now.
        clientView.officialSkins.refresh();
        // Listeners such as MxImageButton load their drawables again from the new skin.
        ActionBroadcastManager.getInstance().sendGlobalBroadcast(new Intent("com.mx.action.skin.changed"));
    }
}
