/*
 * Hosts the erase screen: it decodes the image named by the mImageUri extra, shrinks it to fit the
 * screen and places a BrushView inside cropLayout, while a seek bar sets the brush size and a help
 * dialog shows at start. The OK button runs SaveImageTask, which renders cropLayout to a bitmap,
 * writes it to a temp PNG, copies that to a numbered file, then opens CropActivity and ends this
 * activity. A static instance lets BrushView reach circleView while it draws. Banner and
 * interstitial ads load alongside.
 */
package com.melneria.photo.background.text.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener {
	Bitmap sourceBitmap = null;

	/**
	 * Drawing cache of cropLayout taken in saveImage; onPostExecute reads its width and height, so
	 * saveImage must run first.
	 */
	Bitmap croppedBitmap;

	/**
	 * Intermediate PNG rewritten on every save, on external storage when it is mounted and
	 * otherwise in the app's files directory.
	 */
	File tempFile = null;

	File savedFile = null;

	/**
	 * Static, so the value outlives this activity; set only in saveImage.
	 */
	public static String outputPrefix = null;

	BrushView brushView;

	ImageView circleView;

	SeekBar radiusSeekBar;

	SeekBar.OnSeekBarChangeListener radiusChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public final void onStopTrackingTouch(SeekBar seekBar) {
		}

		public final void onStartTrackingTouch(SeekBar seekBar) {
		}

		public final void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Maps progress to a stroke width in pixels, e.g. progress 700 gives 35, BrushView's
			// starting size; BrushView applies brushSize in onDraw, so a change shows on its next
			// redraw.
			brushView.brushSize = progress / 20f;
		}
	};

	RelativeLayout cropLayout, outerLayout;

	private Display display;

	private Point screenSize;

	private int screenWidth;

	private int screenHeight;

	static MainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Set before loadImage builds BrushView, whose onDraw moves circleView through
		// getInstance.
		instance = this;
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adManager = new AdManager(this);

		String sdDirPath = Environment.getExternalStorageDirectory()
				.toString();
		final File dir = new File(sdDirPath + "/" + getString(R.string.app_name)
				+ "/temp");
		dir.mkdirs();

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			tempFile = new File(sdDirPath + "/" + getString(R.string.app_name)
					+ "/temp/", "img_temp.png");
		} else {
			tempFile = new File(this.getFilesDir(), "img_temp.png");

		}

		circleView = (ImageView) findViewById(R.id.circle);
		cropLayout = (RelativeLayout) findViewById(R.id.cropLyt);
		outerLayout = (RelativeLayout) findViewById(R.id.outerlyt);
		radiusSeekBar = (SeekBar) findViewById(R.id.radiusSeekBar);
		radiusSeekBar.setOnSeekBarChangeListener(radiusChangeListener);
		findViewById(R.id.brushRadius).setOnClickListener(this);
		findViewById(R.id.okbtn).setOnClickListener(this);

		display = ((WindowManager) getBaseContext().getSystemService(
				WINDOW_SERVICE)).getDefaultDisplay();
		// Display.getSize exists from API 13; older devices fall back to the width and height
		// getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenSize = new Point();
			display.getSize(screenSize);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		// Must follow the screen measurement above, because loadImage fits the image to
		// screenWidth by screenHeight.
		loadImage(getIntent().getStringExtra("mImageUri"));

		final Dialog dialog = new Dialog(this, R.style.TemplateDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.help1_dialog);
		// Not cancelable, so only the close button dismisses the help.
		dialog.setCancelable(false);
		ImageButton btnClose = (ImageButton) dialog
				.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	AdManager adManager;

	/**
	 * Renders the edited layout on the UI thread before the task runs, as views may only be drawn
	 * there, then opens CropActivity and closes this screen.
	 */
	final class SaveImageTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		public SaveImageTask() {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("Processing..");
			progressDialog.show();
		}

		@Override
		protected final void onPreExecute() {
			saveImage();
		}

		@Override
		protected final Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Sizes cropLayout to the captured bitmap and centres it in its parent.
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
					croppedBitmap.getWidth(), croppedBitmap.getHeight());
			parms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			cropLayout.setLayoutParams(parms);
			cropLayout.setDrawingCacheEnabled(false);

			try {
				// Asks the media scanner to index the saved file so gallery apps can list it; any
				// exception here is swallowed and the screen change below still happens.
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { savedFile.getAbsolutePath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {

							}
						});
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + Environment
								.getExternalStorageDirectory())));

			} catch (Exception e) {
			}
			// Moves on to CropActivity and finishes this activity; the progress dialog is then
			// cancelled and the interstitial shown if one has loaded.
			Intent intent = new Intent(MainActivity.this, CropActivity.class);
			startActivity(intent);
			finish();
			if (progressDialog.isShowing())
				progressDialog.cancel();
			adManager.showAd();
		}
	}

	/**
	 * save image from canvas
	 */
	final void saveImage() {
		outputPrefix = "img_bgchanger";
		cropLayout.setDrawingCacheEnabled(true);
		// Lays cropLayout out at its measured size from the origin so the drawing cache covers the
		// whole layout.
		cropLayout.layout(0, 0, cropLayout.getMeasuredWidth(),
				cropLayout.getMeasuredHeight());
		croppedBitmap = cropLayout.getDrawingCache(true);

		try {
			FileOutputStream fos = new FileOutputStream(tempFile);
			croppedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
		// The stored count numbers each save: with count 0 this save writes img_bgchanger1.png and
		// stores 1, so the next save uses 2.
		int count = mPrefs.getInt("count", 0);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("count", count + 1);
		editor.commit();

		String sdDirPath = Environment.getExternalStorageDirectory()
				.toString();
		final File dir = new File(sdDirPath + "/" + getString(R.string.app_name)
				+ "/temp");
		dir.mkdirs();

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			savedFile = new File(sdDirPath + "/" + getString(R.string.app_name)
					+ "/temp/", outputPrefix + (count + 1) + ".png");

			try {
				// Opening and closing a stream creates the file empty before the copy fills it.
				new FileOutputStream(savedFile).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Without external storage the file is named by the prefix alone, with no count or
			// extension, so each save overwrites the same file.
			savedFile = new File(this.getFilesDir(), outputPrefix);

		}

		try {
			copyFile(tempFile, savedFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 at end of stream; FileOutputStream
	 * truncates any existing destination first.
	 */
	private static void copyFile(File sourceFile, File destFile)
			throws IOException {

		InputStream in = new FileInputStream(sourceFile);
		OutputStream out = new FileOutputStream(destFile);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	public static MainActivity getInstance() {
		return instance;
	}

	private void loadImage(String uri) {
		int scale = 1;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri, options);
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		// Halves both sides until neither exceeds 1000, e.g. 4000x3000 becomes 2000x1500 then
		// 1000x750, giving scale 4.
		while (imageWidth > 1000 || imageHeight > 1000) {
			imageWidth /= 2;
			imageHeight /= 2;
			scale *= 2;
		}

		options = new BitmapFactory.Options();
		// The decoder keeps one pixel in every scale along each axis, so the bitmap is about the
		// reduced size before the exact fit to the screen.
		options.inSampleSize = scale;
		Bitmap viewBitmap = BitmapFactory.decodeFile(uri, options);
		sourceBitmap = BitmapUtils.scaleBitmap(viewBitmap, screenWidth,
				screenHeight, BitmapUtils.ScaleMode.FIT);

		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
				sourceBitmap.getWidth(), sourceBitmap.getHeight());
		parms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// The outer layout takes the fitted bitmap's size, with a 20-pixel margin on each side.
		parms.setMargins(20, 20, 20, 20);
		outerLayout.setLayoutParams(parms);

		// BrushView draws sourceBitmap into its own mask, so erasing changes that mask and leaves
		// sourceBitmap as decoded.
		brushView = new BrushView(MainActivity.this, sourceBitmap);
		cropLayout.addView(brushView);

		// The transparent_png background shows through wherever the brush has erased.
		outerLayout.setBackgroundResource(R.drawable.transparent_png);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adManager != null) {
			adManager.requestNewAd();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.brushRadius:
			if (radiusSeekBar.getVisibility() == View.VISIBLE) {
				radiusSeekBar.setVisibility(View.GONE);
			} else {
				radiusSeekBar.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.okbtn:
			// A new task for each click, since an AsyncTask instance can execute only once.
			new SaveImageTask().execute();
			break;

		default:
			break;
		}
	}

}
