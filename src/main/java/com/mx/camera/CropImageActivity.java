/*
 * Crop screen started with an image Uri as its data and an output Uri extra. onCreate decodes the
 * whole image, computes the crop once through crop, and shows it above OK and Cancel buttons.
 * onClick then either writes the kept bitmap to the output path or cancels. If the image cannot be
 * decoded or no output is given, the activity ends at once with RESULT_CANCELED and builds no
 * views.
 */
package com.mx.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture (the intent's data) to the "aspectX":"aspectY" shape around its centre, scaled
 * to "outputX" by "outputY" pixels, and shows it; OK writes it as PNG to the file that
 * MediaStore.EXTRA_OUTPUT names and answers RESULT_OK with that Uri, Cancel answers
 * RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    /**
     * Result of crop, set in onCreate and written out by onClick.
     */
    private Bitmap cropped;

    private Uri output;

    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap source = null;
        try {
            InputStream in = getContentResolver().openInputStream(intent.getData());
            source = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            // A failed open or decode is only logged; source stays null, and the check below
            // cancels.
            DebugLog.error();
        }
        if (source == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Missing extras default to 0, which crop treats as no aspect and no scaling.
        cropped = crop(source, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0),
                intent.getIntExtra("outputX", 0), intent.getIntExtra("outputY", 0));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(cropped);
        // Height 0 with weight 1 gives the image all the height that the button row leaves.
        content.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        LinearLayout buttons = new LinearLayout(this);
        okButton = new Button(this);
        okButton.setText(R.string.alert_dialog_ok);
        okButton.setOnClickListener(this);
        buttons.addView(okButton);
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.alert_dialog_cancel);
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton);
        content.addView(buttons);
        setContentView(content);
    }

    /**
     * The largest centred part of the given shape, scaled to the output size; a missing shape or
     * size keeps the picture's own.
     */
    static Bitmap crop(Bitmap source, int aspectX, int aspectY, int outputX, int outputY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // Compares width/height with aspectX/aspectY by cross-multiplying in long, which
            // avoids division rounding and int overflow. Example: a 400x300 picture with aspect
            // 1:1 gives 400*1 > 300*1, so width becomes 300 and the part starts (400-300)/2 = 50
            // pixels in.
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) ((long) height * aspectX / aspectY);
            } else {
                height = (int) ((long) width * aspectY / aspectX);
            }
        }
        // The offsets centre the part; Math.max keeps each side at least 1 when a very thin aspect
        // rounds a side down to 0.
        Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));
        if (outputX > 0 && outputY > 0) {
            // Scaling goes to exactly outputX by outputY, so an output size that does not match
            // the aspect stretches the part.
            return Bitmap.createScaledBitmap(part, outputX, outputY, true);
        }
        return part;
    }

    @Override
    public void onClick(View v) {
        // Any other view, that is Cancel, ends the activity without writing.
        if (v != okButton) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            // The Uri's path is opened as a local file, so the output must name a file path.
            OutputStream out = new FileOutputStream(output.getPath());
            // PNG is lossless, so the quality value has no effect.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The caller gets the same output Uri back as the result data.
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (Exception e) {
            DebugLog.error();
            // Any failure while writing turns the answer into RESULT_CANCELED; the activity
            // finishes either way.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
