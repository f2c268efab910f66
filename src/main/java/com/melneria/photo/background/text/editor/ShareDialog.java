package com.melneria.photo.background.text.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public final class ShareDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Launches the chooser and serves as the toast context, instead of the dialog's own context.
	 */
	public Activity activity;

	private Uri imageUri;

	/**
	 * Rebuilt from scratch on each click, so no extra or package carries over between buttons.
	 */
	Intent shareIntent;

	public ShareDialog(Activity activity, Uri imageUri) {
		super(activity);
		this.activity = activity;
		this.imageUri = imageUri;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_btn_layout);
		findViewById(R.id.share_facebook).setOnClickListener(this);
		findViewById(R.id.share_whatup).setOnClickListener(this);
		findViewById(R.id.share_twitter).setOnClickListener(this);
		findViewById(R.id.share_instagram).setOnClickListener(this);
		findViewById(R.id.share_flickr).setOnClickListener(this);
		findViewById(R.id.share_other).setOnClickListener(this);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_facebook:
			// Any exception while building or starting the intent is caught and shown as a toast,
			// so a failed share does not stop the dialog.
			try {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				shareIntent.setPackage("com.facebook.katana");
				activity.startActivity(Intent.createChooser(shareIntent,
						"Your Awesome Text and Pic..."));
			} catch (Exception e) {
				Toast.makeText(activity,
						"facebook is not installed in your device !",
						Toast.LENGTH_SHORT).show();
			}
			dismiss();
			break;

		case R.id.share_whatup:
			try {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				// Only this target also gets a caption through EXTRA_TEXT.
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Your text here");
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				shareIntent.setPackage("com.whatsapp");
				activity.startActivity(Intent.createChooser(shareIntent,
						"Your Awesome Text and Pic..."));
			} catch (Exception e) {
				Toast.makeText(activity,
						"whatsapp is not installed in your device !",
						Toast.LENGTH_SHORT).show();
			}
			dismiss();
			break;

		case R.id.share_instagram:
			try {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				shareIntent.setPackage("com.instagram.android");
				activity.startActivity(Intent.createChooser(shareIntent,
						"Your Awesome Text and Pic..."));
			} catch (Exception e) {
				Toast.makeText(activity,
						"instagram is not installed in your device !",
						Toast.LENGTH_SHORT).show();
			}
			dismiss();
			break;

		case R.id.share_twitter:
			try {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				shareIntent.setPackage("com.twitter.android");
				activity.startActivity(Intent.createChooser(shareIntent,
						"Your Awesome Text and Pic..."));
			} catch (Exception e) {
				Toast.makeText(activity,
						"instagram is not installed in your device !",
						Toast.LENGTH_SHORT).show();
			}
			dismiss();
			break;

		case R.id.share_flickr:
			try {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				shareIntent.setPackage("com.tumblr");
				activity.startActivity(Intent.createChooser(shareIntent,
						"Your Awesome Text and Pic..."));
			} catch (Exception e) {
				Toast.makeText(activity,
						"instagram is not installed in your device !",
						Toast.LENGTH_SHORT).show();
			}
			dismiss();
			break;

		case R.id.share_other:
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			activity.startActivity(Intent.createChooser(shareIntent,
					"Share image using"));
			dismiss();
			break;

		default:
			break;
		}
		// Runs after every case as well, so even a click that matches no case closes the dialog.
		dismiss();
	}
}
