package com.melneria.photo.background.text.editor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test photos made in code, touches, and the app's own way from a photo to CropActivity. */
final class AppFlow {

	static byte[] png(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return png(bitmap);
	}

	static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	static File write(String name, byte[] data) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** MainActivity opened on a photo, as StartActivity opens it, with mounted storage. */
	static MainActivity openMain(byte[] photo) throws IOException {
		// Set before the activity starts, since the cut-out is saved under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("mImageUri", write("img_colorsplash.jpg", photo).getPath());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static MainActivity openMain(int width, int height, int color) throws IOException {
		return openMain(png(width, height, color));
	}

	/**
	 * Clicks okbtn, runs SaveImageTask with its background work on another thread, as on a device,
	 * and returns the intent it starts.
	 */
	static Intent keepCutOut(MainActivity main) {
		// Each task runs on its own thread, but the caller joins it before going on, so the test
		// stays in step.
		ShadowPausedAsyncTask.overrideExecutor(work -> {
			Thread worker = new Thread(work);
			worker.start();
			try {
				worker.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		main.findViewById(R.id.okbtn).performClick();
		// Drains the main looper so the task's main-thread steps, and the activity start they lead
		// to, run before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/** CropActivity reached the app's way: a 40x30 photo opened, its cut-out kept with okbtn. */
	static ActivityController<CropActivity> cropController(int color) throws IOException {
		Intent intent = keepCutOut(openMain(40, 30, color));
		return Robolectric.buildActivity(CropActivity.class, intent).setup();
	}

	static CropActivity openCrop(int color) throws IOException {
		return cropController(color).get();
	}

	/** The bitmap a view shows as its background or, for an ImageView, as its picture. */
	static Bitmap shown(android.graphics.drawable.Drawable drawable) {
		// Throws ClassCastException unless the drawable is a BitmapDrawable.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/**
	 * The pointer index sits in the action's index bits, so this action says that pointer 1 went
	 * down.
	 */
	static final int SECOND_POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN
			| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	/** A touch event with one pointer per x, y pair. */
	static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids equal indices, so pointer i keeps id i across the events of one gesture.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// xy holds pairs. An odd last value is dropped.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void touch(View view, int action, float... xy) {
		view.dispatchTouchEvent(touch(action, xy));
	}
}
