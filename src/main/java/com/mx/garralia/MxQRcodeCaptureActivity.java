/*
 * Scans a QR code from the camera preview or from a gallery image, then acts on the decoded text.
 * For the camera, onResume starts it at once if the surface exists, or else waits for
 * surfaceCreated. initCamera opens it through c and creates the a_2 decode handler, which lives
 * until onPause. For the gallery, the picker result is resolved to a file path, a progress dialog
 * is shown and DecodePhotoRunnable is posted; decodeImagePath does the decoding with the zxing
 * QRCodeReader. handleResult sends URL-like text to the browser and tel: text to the dialer,
 * finishing in both cases, and shows any other text in a result panel offering copy, save and
 * erase.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.view.anim.util.AnimationFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mining.app.zxing.a.c;
import com.mining.app.zxing.b.a_2;
import com.mining.app.zxing.b.g;
import com.mining.app.zxing.b.i;
import com.mining.app.zxing.view.ViewfinderView;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.widget.MxProgressDialog;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.HashUtils;
import com.mx.util.StorageUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class MxQRcodeCaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Non-null only between a successful initCamera and the next onPause, so uses of it must check
	 * for null.
	 */
	private a_2 decodeHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to choose between
	 * starting the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Only ever null in this class; passed to a_2 when the handler is created.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private g inactivityTimer;
	MxProgressDialog progressDialog;
	private RelativeLayout resultView;
	private TextView resultText;
	/**
	 * The photo decode is posted here after a gallery pick.
	 */
	Handler uiHandler=new HomeTaskManager(this);
	/**
	 * Set from the picked image; null when the content URI does not resolve to a DATA path.
	 */
	String photoPath;
	/**
	 * Holds the bitmap produced by the latest decodeImagePath call.
	 */
	Bitmap decodedBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_main);
        // Called in onCreate, so it runs before the c.a() calls made from onResume and onPause.
        c.a(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		resultView = (RelativeLayout) findViewById(R.id.result_view);
		Button cancelScanButton = (Button) findViewById(R.id.btn_cancel_scan);
		cancelScanButton.setOnClickListener(this);
		hasSurface = false;
		inactivityTimer = new g(this);
		Button lib=(Button) findViewById(R.id.btn_lib);
		lib.setOnClickListener(this);
		Button copy=(Button) findViewById(R.id.btn_copy);
		copy.setOnClickListener(this);
		Button save=(Button) findViewById(R.id.btn_save);
		save.setOnClickListener(this);
		Button erase=(Button) findViewById(R.id.btn_erase);
		erase.setOnClickListener(this);
		resultText=(TextView) resultView.findViewById(R.id.txt_result);
		resultText.setMovementMethod(new ScrollingMovementMethod());
		// Only warns; scanning still goes on without external storage.
		if(!StorageUtils.isExternalStorageMounted()){
			Toast.makeText(getApplicationContext(), R.string.sdcard_not_mounted, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel_scan:
			finish();
			break;
		case R.id.btn_lib:
			// The chooser is started with request code 100, the only code onActivityResult
			// handles.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent,
							getString(R.string.create_way)), 100);
			break;
		case R.id.btn_save:
			Browser.sendString(this, resultText.getText().toString());
			break;
		case R.id.btn_copy:
			NetworkUtils.copyToClipboard(this, resultText.getText());
			Toast.makeText(this, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_erase:
			hideResultView();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case 100:
				// Resolves the picked content URI to a file path through the DATA column. If
				// nothing resolves, photoPath stays null.
				photoPath = null;
				Cursor cursor = this.getContentResolver().query(
						data.getData(), new String[] { MediaStore.Images.Media.DATA },
						null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					photoPath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				if (cursor != null) {
					cursor.close();
				}
				String msg = "photo path="+photoPath;
				DebugLog.debug();
				progressDialog=new MxProgressDialog(this);
				progressDialog.setMessageText(getString(R.string.please_wait));
				// Not cancelable, so the user cannot dismiss the dialog while the decode is
				// pending.
				progressDialog.setCancelable(false);
				progressDialog.show();
				// Posted rather than run inline, so this method returns before decoding starts.
				uiHandler.post(new DecodePhotoRunnable(this));
				break;
			}
		}
	}
	
	/**
	 * Returns null for an empty path or when no valid QR code is found. The first decodeFile only
	 * reads the bounds; the second decodes with a sample size of outHeight/200, truncated, minimum
	 * 1. A 1000 px tall image gives 5, which BitmapFactory rounds down to the power of two 4, so
	 * the image decodes at about 250 px tall; a 150 px image gives 0, so it decodes at full size.
	 */
	public final Result decodeImagePath(String photoPath){
		if(TextUtils.isEmpty(photoPath)){
			return null;
		}
		Hashtable<DecodeHintType, String> hint = new Hashtable<DecodeHintType, String>();  
		hint.put(DecodeHintType.CHARACTER_SET,"UTF8"); 
		LuminanceSource source = null;
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		decodedBitmap=BitmapFactory.decodeFile(photoPath, options);
		options.inJustDecodeBounds=false;
		int hh=(int) (options.outHeight / (float) 200);
		int be=hh;
		if(be<=0)be=1;
		options.inSampleSize=be;
		decodedBitmap=BitmapFactory.decodeFile(photoPath, options);
		source=new i(decodedBitmap);
		BinaryBitmap combin=new BinaryBitmap(new HybridBinarizer(source));
		// Not-found, checksum and format failures are only logged, and each ends in the null
		// return.
		QRCodeReader reader=new QRCodeReader();
		try{
			Result result=reader.decode(combin,hint);
			return result;
		}catch(NotFoundException e){
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		} 
		return null;
	}

	@Override
	protected void onResume() {
		// With an existing surface the camera starts now; otherwise this activity registers as the
		// callback, and surfaceCreated starts it. Push buffers are the surface type camera preview
		// needs on older platforms.
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is dropped here so that the next initCamera builds a fresh one.
		if (decodeHandler != null) {
			decodeHandler.a();
			decodeHandler = null;
		}
		c.a().b();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.b();
		super.onDestroy();
	}

	/**
	 * result must not be null; its text goes to handleResult after the timer call.
	 */
	public final void handleDecode(Result result) {
		inactivityTimer.a();
		handleResult(result.getText());
	}
	
	final void handleResult(String result){
		if(TextUtils.isEmpty(result)){
			Toast.makeText(this, getString(R.string.can_not_scan_qrcode), Toast.LENGTH_SHORT).show();
		}else{
			String msg = "result="+result;
			DebugLog.debug();
			String trimResult=result.trim();
			boolean isurl=HashUtils.URL_PATTERN.matcher(trimResult).matches();
			if(isurl||(trimResult.length()>=20&&trimResult.substring(0,20).contains("://"))){
				NetworkUtils.openUrl(trimResult, false, this);
				finish();
			}else if(trimResult.startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(trimResult));
				try{
					startActivity(intent);
				}catch(Exception e){
					String error = ""+e.getMessage();
					DebugLog.error();
				}
				finish();
			}else{
				resultText.setText(trimResult);
				resultView.setVisibility(View.VISIBLE);
				Animation ani=AnimationFactory.slideIn(200L, null);
				resultView.startAnimation(ani);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(resultView.getVisibility()==View.VISIBLE){
			hideResultView();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * The panel is hidden and slides out to the right, from 0 to one parent width, over 200 ms.
	 * The decode handler is then asked to restart the preview.
	 */
	private void hideResultView(){
		resultView.setVisibility(View.GONE);
		TranslateAnimation ani=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,1,Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0);
		ani.setDuration(200);
		ani.setInterpolator(new AccelerateInterpolator());
		resultView.startAnimation(ani);
		// the camera may have failed to open, leaving no decode handler
		if (decodeHandler != null) {
			decodeHandler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	/**
	 * An IOException or RuntimeException while opening the camera returns silently with no decode
	 * handler, so no scanning runs. An existing handler is reused until onPause clears it.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			c.a().a(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (decodeHandler == null) {
			decodeHandler = new a_2(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated from opening the camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume waits for a new surface instead of using this
		// destroyed one.
		hasSurface = false;

	}

	public final ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public final Handler getHandler() {
		return decodeHandler;
	}

	public final void drawViewfinder() {
		viewfinderView.a();

	}
}
