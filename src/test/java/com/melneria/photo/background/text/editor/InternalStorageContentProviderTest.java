/*
 * Queries InternalStorageContentProvider through the app's ContentResolver with URIs made of its
 * baseUri plus a file name. The type depends only on the name's extension: .jpg and .jpeg give
 * image/jpeg, and .png gives null. Opening a URI reads the file of that name from the app's files
 * directory.
 */
package com.melneria.photo.background.text.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class InternalStorageContentProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private static Uri uri(String name) {
		return Uri.withAppendedPath(InternalStorageContentProvider.baseUri, name);
	}

	@Test
	public void servesTheCopiedPhotoWithItsType() throws Exception {
		byte[] photo = AppFlow.png(4, 4, Color.RED);
		AppFlow.write("img_colorsplash.jpg", photo);
		assertEquals("image/jpeg", resolver.getType(uri("img_colorsplash.jpg")));
		assertEquals("image/jpeg", resolver.getType(uri("other.jpeg")));
		// Names are typed by extension alone, so neither name needs to exist for getType.
		assertNull(resolver.getType(uri("other.png")));
		try (InputStream in = resolver.openInputStream(uri("img_colorsplash.jpg"))) {
			// The bytes are PNG under a .jpg name and still come back unchanged, so the provider
			// serves the stored file as is.
			assertArrayEquals(photo, in.readAllBytes());
		}
	}

	@Test(expected = FileNotFoundException.class)
	public void openFileFailsWhenThePhotoIsGone() throws Exception {
		resolver.getType(uri("img_colorsplash.jpg"));
		RuntimeEnvironment.getApplication().getFileStreamPath("img_colorsplash.jpg").delete();
		// Once the file is deleted, opening the same URI must throw FileNotFoundException.
		resolver.openInputStream(uri("img_colorsplash.jpg"));
	}
}
