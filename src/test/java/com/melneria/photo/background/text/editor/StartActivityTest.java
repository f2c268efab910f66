/*
 * Tests the photo-pick flow under Robolectric. On start, StartActivity asks for an image through
 * GET_CONTENT. A successful result leads it to store the picked bytes in a file, start
 * MainActivity with that file's path and finish. A cancelled result starts nothing and still
 * finishes.
 */
package com.melneria.photo.background.text.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void pickedPhotoOpensMainActivityOnIt() throws Exception {
		byte[] png = AppFlow.png(40, 30, Color.RED);
		Uri picked = Uri.parse("content://test.gallery/photo/1");
		// Feeds these PNG bytes to whoever opens the picked uri, so StartActivity reads them when
		// it handles the result.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(picked, new ByteArrayInputStream(png));
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		ShadowActivity shadow = shadowOf(start);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent next = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The extra is read as a plain file path, and the file must match the PNG byte for byte.
		File copy = new File(next.getStringExtra("mImageUri"));
		assertArrayEquals(png, Files.readAllBytes(copy.toPath()));
		assertTrue(start.isFinishing());
		// MainActivity is built from the same intent, so it must decode that file; pixel (10, 10)
		// lies inside the all-red 40 by 30 image.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(Color.RED, main.sourceBitmap.getPixel(10, 10));
	}

	@Test
	public void cancelledPickStartsNothing() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		ShadowActivity shadow = shadowOf(start);
		// A cancelled pick comes back with no data intent.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
		assertTrue(start.isFinishing());
	}
}
