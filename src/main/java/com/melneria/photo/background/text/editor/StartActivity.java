/*
 * Asks the system picker for one image, copies the picked stream into img_colorsplash.jpg in the
 * app's files directory, and starts MainActivity with that file's path. onCreate sends the request
 * and onActivityResult handles the answer.
 */
package com.melneria.photo.background.text.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher: asks for a photo, copies it to img_colorsplash.jpg in the app's files and opens
 * MainActivity on it.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh start sends the request; a recreated instance waits for the pending result
		// instead of opening a second picker.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			File photo = new File(getFilesDir(), "img_colorsplash.jpg");
			try {
				InputStream input = getContentResolver().openInputStream(data.getData());
				OutputStream output = new FileOutputStream(photo);
				CropActivity.copyStream(input, output);
				output.close();
				input.close();
				// The extra carries a plain file path, not a content URI.
				startActivity(new Intent(this, MainActivity.class).putExtra(
						"mImageUri", photo.getPath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs on every result, so the launcher closes after a pick, a cancel or a failed copy.
		finish();
	}
}
