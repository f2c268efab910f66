/*
 * Tests MainActivity, the eraser screen: the help dialog on start, erasing by touch, the brush
 * size bar, and okbtn keeping the cut-out and opening CropActivity. Each test opens the screen
 * through AppFlow.openMain with a single-colour 40x30 photo and reads what BrushView draws or
 * saves.
 */
package com.melneria.photo.background.text.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void helpDialogShowsOnStartAndCloses() throws Exception {
		AppFlow.openMain(40, 30, Color.RED);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.btnClose).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void touchErasesARoundSpotUpLeftOfTheFinger() throws Exception {
		MainActivity main = AppFlow.openMain(40, 30, Color.RED);
		BrushView brush = main.brushView;
		// A single ACTION_DOWN erases on its own; idling the main looper lets any work it posts
		// finish before drawing.
		brush.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
		brush.draw(new Canvas(shown));

		// The cleared spot lies up and left of the touch: (100, 100) and (125, 100) are clear
		// while (150, 150) under the finger stays red.
		assertEquals(Color.TRANSPARENT, shown.getPixel(100, 100));
		assertEquals(Color.TRANSPARENT, shown.getPixel(125, 100));
		assertEquals(Color.RED, shown.getPixel(150, 150));
		assertEquals(Color.RED, shown.getPixel(10, 10));
		// The circle marker's top-left sits at (75, 75) for a touch at (150, 150).
		assertEquals(75f, main.circleView.getX(), 0f);
		assertEquals(75f, main.circleView.getY(), 0f);
	}

	@Test
	public void brushRadiusTogglesTheSizeBar() throws Exception {
		MainActivity main = AppFlow.openMain(40, 30, Color.RED);
		SeekBar bar = main.findViewById(R.id.radiusSeekBar);
		main.findViewById(R.id.brushRadius).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.setProgress(200);
		// Progress 200 must give a brush size of 10.
		assertEquals(10f, main.brushView.brushSize, 0f);
		main.findViewById(R.id.brushRadius).performClick();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void okKeepsTheCutOutAndOpensTheEditor() throws Exception {
		MainActivity main = AppFlow.openMain(40, 30, Color.BLUE);
		// Records the thread that draws the view's background during the save.
		Thread[] drawnOn = new Thread[1];
		main.brushView.setBackground(new ColorDrawable(Color.TRANSPARENT) {
			@Override
			public void draw(Canvas canvas) {
				drawnOn[0] = Thread.currentThread();
			}
		});
		main.brushView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0));
		// With a stored count of 4, the saved file is expected as img_bgchanger5.png, one past the
		// stored count.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("count", 4).commit();

		Intent next = AppFlow.keepCutOut(main);

		assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The view is drawn on the main thread even though AppFlow runs the task's background work
		// on a separate thread.
		assertEquals(Looper.getMainLooper().getThread(), drawnOn[0]);
		File saved = new File(Environment.getExternalStorageDirectory(),
				main.getString(R.string.app_name) + "/temp/img_bgchanger5.png");
		assertEquals(saved, main.savedFile);
		Bitmap cutOut = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(main.cropLayout.getWidth(), cutOut.getWidth());
		// The cut-out is as wide as cropLayout and 240 high; the erased spot is transparent and
		// untouched pixels keep the photo's blue.
		assertEquals(240, cutOut.getHeight());
		assertEquals(Color.TRANSPARENT, cutOut.getPixel(100, 100));
		assertEquals(Color.BLUE, cutOut.getPixel(10, 10));
	}
}
