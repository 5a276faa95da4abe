/*
 * Runs the image flow for a custom skin. takePhoto or pickImage starts a camera or gallery
 * activity, and the host activity must forward the result to onActivityResult. That method sends
 * the image to CropImageActivity, then hands the crop result to the IconLoadCallback as a file
 * path if it is an existing PNG. setCropParams must be called first: createImageFile builds files
 * under saveDir, and startCrop reads the ratio and output sizes. photoUri holds the target file
 * across these activity round trips.
 */
package com.mx.garralia.skin.skincenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.camera.CropImageActivity;
import com.mx.garralia.util.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SkinImagePicker {

    /**
     * Receives the path of the cropped PNG; while it is null, results are dropped.
     */
    private IconLoadCallback callback;

    private Activity activity;

    /**
     * Directory for captured and cropped images; set only by setCropParams and needed by
     * createImageFile.
     */
    private String saveDir;

    /**
     * Target file for the camera and crop steps. It is set before each launch and read back when
     * the result arrives.
     */
    private Uri photoUri;

    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;

    public SkinImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rejects a null directory up front; the sizes are not checked and are passed to the crop
     * activity as given.
     */
    public final void setCropParams(String saveDir, int aspectX, int aspectY,int outputX,int outputY) {
        if (saveDir == null) {
            throw new RuntimeException("save dir can not be null");
        }

        this.saveDir = saveDir;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    /**
     * The camera writes its image to photoUri through EXTRA_OUTPUT, and request code 200 routes
     * its result to the crop step. If no camera app exists, ActivityNotFoundException is shown as
     * a toast.
     */
    public final void takePhoto() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoUri = createImageFile();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            activity.startActivityForResult(takePictureIntent, 200);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity,
                    activity.getString(R.string.no_camera_message), Toast.LENGTH_LONG).show();
        }
    }

    public final void pickImage() {
        try {
            Intent pickImageIntent;
            // From KitKat on, ACTION_PICK on the external images URI opens the gallery; earlier
            // versions use ACTION_GET_CONTENT with an image type. The result comes back under
            // request code 400.
            if (AppConfig.sdkVersion >= Build.VERSION_CODES.KITKAT){
                pickImageIntent = new Intent(Intent.ACTION_PICK);
                pickImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            }else{
                pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                pickImageIntent.setType("image/*");
            }
            activity.startActivityForResult(pickImageIntent,
                    400);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_available_image_picker, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates saveDir if needed and returns a URI for a PNG path named "IMG_" plus the time as
     * yyyyMMdd_HHmmss. The file itself is not created here. Two calls in the same second give the
     * same name, and the result is null if the directory cannot be made.
     */
    private Uri createImageFile() {
        File photoFile = null;
        File directory = new File(saveDir);
        boolean isDirectoryExist = true;
        if (!directory.exists()) {
            isDirectoryExist = directory.mkdirs();
        }
        if (isDirectoryExist) {
            String timeSubfix = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss").format(new Date());
            photoFile = new File(directory.getPath() + File.separator
                    + "IMG_" + timeSubfix
                    + ".png");
        }

        return photoFile != null ? Uri.fromFile(photoFile) : null;
    }

    /**
     * The parameter order is intent, resultCode, requestCode, unlike Activity.onActivityResult.
     * Only RESULT_OK is handled, so a cancelled camera, pick or crop does nothing and photoUri
     * keeps its old value.
     */
    public final void onActivityResult(Intent intent, int resultCode, int requestCode) {
        Activity activity = this.activity;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200: {
                    // The camera already wrote to photoUri, so the crop reads that file and writes
                    // its result over it.
                    startCrop(photoUri, photoUri);
                    break;
                }
                case 400: {
                    if (intent != null) {
                        // The picked image's URI is the crop source, and a new file in saveDir
                        // becomes the crop output.
                        Uri photoUri = intent.getData();
                        if (photoUri != null) {
                            this.photoUri = createImageFile();
                            String message = "onClientViewResult: " + photoUri;
                            DebugLog.debug();
                            startCrop(photoUri, this.photoUri);
                        }

                    }
                    break;
                }
                case 300: {
                    String message = "doAfterPickPhotoAction: " + intent;
                    DebugLog.debug();
                    if (resultCode == Activity.RESULT_OK) {
                        boolean isUseable = false;
                        // The file checked is photoUri, the output chosen before the crop started,
                        // not the returned intent's data; the intent only needs to be non-null.
                        if (intent != null && photoUri != null) {
                            Uri imageUri = photoUri;
                            if (imageUri != null) {
                                String path = imageUri.getPath();
                                boolean isPng = false;
                                if (path != null && !"".equals(path)) {
                                    final int dotIndex = path.lastIndexOf('.');
                                    // The text after the last dot must be non-empty. For example,
                                    // ".../IMG_x.png" gives "png", which is matched
                                    // case-insensitively.
                                    if (dotIndex >= 0 && dotIndex < path.length() - 1) {
                                        String suffixName = path.substring(dotIndex + 1);
                                        if ("PNG".equalsIgnoreCase(suffixName)) {
                                            isPng = true;
                                        }
                                    }
                                }
                                if (isPng) {
                                    File file = new File(path);
                                    String fileMessage = "exist: " + file.exists() + " " + "isFile: " + file.isFile() + " path: " + path;
                                    DebugLog.debug();
                                    // Only an existing regular file is reported, so a crop that
                                    // wrote nothing triggers no callback.
                                    if (file.exists() && file.isFile()) {
                                        isUseable = true;
                                    }
                                }
                                if (isUseable) {
                                    if (callback != null) {
                                        callback.onImageReady(photoUri.getPath());
                                    }
                                }
                            }
                        }
                        break;
                    }

                    activity = this.activity;
                    break;
                }
            }
        }
    }

    /**
     * Starts the app's CropImageActivity on the source image and asks for a PNG written to output;
     * the result returns under request code 300. A failed launch is only logged, so no callback
     * follows.
     */
    private void startCrop(Uri source, Uri output) {
        Intent cropIntent = new Intent();
        cropIntent.setClass(activity, CropImageActivity.class);
        cropIntent.setDataAndType(source, "image/*");
        cropIntent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        cropIntent.putExtra("aspectX", aspectX);
        cropIntent.putExtra("aspectY", aspectY);
        // outputX outputY 是裁剪图片宽高
        cropIntent.putExtra("outputX", outputX);
        cropIntent.putExtra("outputY", outputY);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("noFaceDetection", true);
        
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
        try {
            activity.startActivityForResult(
                    cropIntent, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setCallback(IconLoadCallback callback) {
        this.callback = callback;
    }

}
