/*
 * Checks BitmapUtils.scaleBitmap in both modes against a 100x100 target. FIT keeps the ratio and
 * stays inside the target. CROP fills the whole target with the centre of the source.
 */
package com.melneria.photo.background.text.editor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

	private static void assertSize(int width, int height, Bitmap bitmap) {
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
	}

	@Test
	public void fitKeepsTheRatioInsideTheTarget() {
		Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		// The wide source is limited by its width (100/200 = 0.5), giving 100x50; the tall one is
		// limited by its height (100/400 = 0.25), giving 25x100.
		assertSize(100, 50, BitmapUtils.scaleBitmap(wide, 100, 100, BitmapUtils.ScaleMode.FIT));
		Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
		assertSize(25, 100, BitmapUtils.scaleBitmap(tall, 100, 100, BitmapUtils.ScaleMode.FIT));
	}

	/** A bitmap whose middle square is red and whose two outer ends are green. */
	private static Bitmap middleRed(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		int side = Math.min(width, height);
		int[] red = new int[side * side];
		java.util.Arrays.fill(red, Color.RED);
		// The red square's side is the shorter edge, placed halfway along the longer edge; for
		// 200x100 it starts at x = 50.
		bitmap.setPixels(red, 0, side, (width - side) / 2, (height - side) / 2, side, side);
		return bitmap;
	}

	@Test
	public void cropFillsTheTargetWithTheMiddle() {
		for (Bitmap source : new Bitmap[] { middleRed(200, 100), middleRed(100, 200) }) {
			Bitmap cropped = BitmapUtils.scaleBitmap(source, 100, 100, BitmapUtils.ScaleMode.CROP);
			assertSize(100, 100, cropped);
			// Red at both corners shows that the green ends were cut away rather than squeezed in,
			// for the wide source and the tall one alike.
			assertEquals(Color.RED, cropped.getPixel(0, 0));
			assertEquals(Color.RED, cropped.getPixel(99, 99));
		}
	}
}
