/*
 * Feeds a generated QR image to the scan screen through its gallery button and checks what the
 * screen does with the decoded text. The pick helper encodes the text with ZXing, draws it pixel
 * by pixel and saves it as a PNG in the cache directory. It then makes the registered provider
 * return a cursor holding that file's path in the DATA column. Finally it clicks the gallery
 * button, answers the chooser with the provider's URI, and idles the looper so the result handling
 * runs. A URL is sent to the browser and the screen finishes; plain text is shown with an erase
 * button; a tel: code starts a dial intent.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/**
 * A photo of a QR code picked from the gallery goes through the scan screen's own decoding path.
 */
public class QrScanTest {

    /**
     * Answers every query with the static cursor that pick sets, whatever URI is asked for; the
     * other operations do nothing. Because the field is static, each pick replaces the previous
     * cursor.
     */
    public static class Photos extends android.content.ContentProvider {
        static android.database.Cursor cursor;
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    private MxQRcodeCaptureActivity pick(String text) throws Exception {
        // A 300 by 300 matrix; each module bit is written as a black or white pixel into a bitmap
        // of the same size.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        // The file name is fixed, so each pick overwrites the previous image.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The qr.photos authority matches the provider registered below; the trailing 7 is only
        // part of the path, since query ignores the URI.
        Uri uri = Uri.parse("content://qr.photos/7");
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        cursor.addRow(new Object[] { f.getAbsolutePath() });

        MxQRcodeCaptureActivity activity = Robolectric.buildActivity(MxQRcodeCaptureActivity.class).setup().get();
        // The cursor is assigned after registration and before the click, so the provider already
        // returns the current image when the result is delivered.
        Robolectric.setupContentProvider(Photos.class, "qr.photos");
        Photos.cursor = cursor;
        activity.findViewById(R.id.btn_lib).performClick();
        ShadowActivity sa = shadowOf(activity);
        // The gallery button starts a chooser for a result; replying with that same intent lets
        // the activity's result handler match the request.
        Intent chooser = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        sa.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs the work posted by the result handler, including the decoding, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aUrlInTheCodeOpensInTheBrowser() throws Exception {
        MxQRcodeCaptureActivity activity = pick("http://qr.example/page?id=42");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertNotNull(open);
        assertEquals("com.mx.garralia.OPEN_CURRENT", open.getAction());
        assertEquals("http://qr.example/page?id=42", open.getDataString());
        assertEquals(MxBrowserActivity.class.getName(), open.getComponent().getClassName());
        // After handing the URL to the browser with OPEN_CURRENT, the scan screen closes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherTextIsShownToCopyAndAPhoneNumberIsDialled() throws Exception {
        MxQRcodeCaptureActivity activity = pick("hello world");
        View result = activity.findViewById(R.id.result_view);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("hello world", ((TextView) activity.findViewById(R.id.txt_result)).getText().toString());
        // Plain text keeps the scan screen open so the text can be copied.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_erase).performClick();
        assertEquals(View.GONE, result.getVisibility());

        // A second pick builds a new activity, and the provider's cursor now points at the new
        // image.
        MxQRcodeCaptureActivity dialling = pick("tel:12345");
        assertEquals(Intent.ACTION_DIAL, shadowOf(dialling).getNextStartedActivity().getAction());
        assertTrue(dialling.isFinishing());
    }
}
