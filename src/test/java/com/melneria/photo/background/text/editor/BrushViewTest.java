package com.melneria.photo.background.text.editor;

import static com.melneria.photo.background.text.editor.AppFlow.touch;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrushViewTest {

	private static Bitmap drawn(BrushView brush) {
		Bitmap shown = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
		brush.draw(new Canvas(shown));
		return shown;
	}

	@Test
	public void moveModeMovesScalesAndRotatesThePictureUnderTheBrush() throws Exception {
		BrushView brush = AppFlow.openMain(40, 30, Color.BLUE).brushView;
		// false selects move mode. The test sets the field directly instead of going through a
		// button.
		brush.brushMode = false;
		// The 320x240 picture starts centred on (160, 120), where brush mode shows it; one finger
		// moves its centre to (100, 80).
		touch(brush, MotionEvent.ACTION_DOWN, 60, 40);
		// The finger moves by (-60, -40), taking the centre from (160, 120) to (100, 80).
		touch(brush, MotionEvent.ACTION_MOVE, 0, 0);
		touch(brush, MotionEvent.ACTION_UP, 0, 0);
		Bitmap moved = drawn(brush);
		// The moved picture spans x -60 to 260 and y -40 to 200, so (250, 190) is inside and (270,
		// 100) is outside.
		assertEquals(Color.BLUE, moved.getPixel(250, 190));
		assertEquals(Color.TRANSPARENT, moved.getPixel(270, 100));

		// Back in brush mode, a touch erases under the finger on the moved picture.
		brush.brushMode = true;
		// The erased spot sits up-left of the finger, as in MainActivityTest: a touch at (150,
		// 130) clears (100, 80).
		touch(brush, MotionEvent.ACTION_DOWN, 150, 130);
		Bitmap erased = drawn(brush);
		assertEquals(Color.TRANSPARENT, erased.getPixel(100, 80));
		assertEquals(Color.BLUE, erased.getPixel(40, 40));
		brush.brushMode = false;

		// A new touch elsewhere does not jump; two fingers closing from 80 to 40 apart halve the
		// picture: 160x120 around (100, 80).
		touch(brush, MotionEvent.ACTION_DOWN, 10, 10);
		touch(brush, AppFlow.SECOND_POINTER_DOWN, 10, 10, 90, 10);
		touch(brush, MotionEvent.ACTION_MOVE, 10, 10, 50, 10);
		Bitmap scaled = drawn(brush);
		// The halved picture spans x 20 to 180 and y 20 to 140.
		assertEquals(Color.BLUE, scaled.getPixel(170, 130));
		assertEquals(Color.TRANSPARENT, scaled.getPixel(190, 80));
		assertEquals(Color.TRANSPARENT, scaled.getPixel(100, 150));

		// Turning the second finger a quarter round the first turns the picture a quarter: 120x160.
		touch(brush, MotionEvent.ACTION_MOVE, 10, 10, 10, 50);
		Bitmap turned = drawn(brush);
		// The turned 120x160 picture spans x 40 to 160 and y 0 to 160.
		assertEquals(Color.BLUE, turned.getPixel(100, 155));
		assertEquals(Color.TRANSPARENT, turned.getPixel(170, 80));
	}
}
