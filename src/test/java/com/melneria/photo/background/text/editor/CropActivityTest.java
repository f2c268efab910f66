/*
 * Drives CropActivity under Robolectric after reaching it the app's own way through AppFlow: a
 * 40x30 photo is opened in MainActivity and its cut-out is kept with okbtn. Tests read the results
 * through views, layout params, drawables and shadows. The areas covered are the starting canvas,
 * gallery and own-picture backgrounds, the brightness, contrast and opacity bars, touch moving and
 * scaling, the text label with its emoji panel, saving, sharing, and file removal on destroy.
 * Canvas sizes asserted here (280x400 on opening) must agree with the saved JPEG's size in
 * saveWritesTheCanvasAsJpeg.
 */
package com.melneria.photo.background.text.editor;

import static com.melneria.photo.background.text.editor.AppFlow.shown;
import static com.melneria.photo.background.text.editor.AppFlow.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

	/**
	 * The colour expected at the corner of the canvas background when the activity opens.
	 */
	private static final int BG2 = Color.rgb(102, 187, 106);

	@Test
	public void opensWithTheCutOutOnBackgroundOne() throws Exception {
		CropActivity crop = AppFlow.openCrop(Color.BLUE);
		ImageView preview = crop.findViewById(R.id.our_imageview);
		// The cut-out of an all-blue photo keeps blue at (100, 100) of the preview bitmap.
		assertEquals(Color.BLUE, shown(preview.getDrawable()).getPixel(100, 100));
		View canvas = crop.findViewById(R.id.mlayout);
		// The canvas takes a fixed size for the background it opens on; the saved JPEG is checked
		// against the same 280x400.
		assertEquals(280, canvas.getLayoutParams().width);
		assertEquals(400, canvas.getLayoutParams().height);
		assertEquals(BG2, shown(canvas.getBackground()).getPixel(0, 0));
	}

	@Test
	public void bothScreensShowTheBanner() throws Exception {
		CropActivity crop = AppFlow.openCrop(Color.BLUE);
		assertTrue(crop.findViewById(R.id.adView).isShown());
		View mainBanner = MainActivity.getInstance().findViewById(R.id.adView);
		assertTrue(mainBanner.isShown());
		// The main screen's banner must be laid out, not just visible, at 50 px high.
		assertEquals(50, mainBanner.getHeight());
	}

	@Test
	public void galleryPutsThePickedBackgroundOnTheCanvas() throws Exception {
		CropActivity crop = AppFlow.openCrop(Color.BLUE);
		View galleryPanel = crop.findViewById(R.id.GalleryLyt);
		// ImageAdjustTool hides the gallery panel first, so the following selectImage click is
		// shown to make it visible rather than find it already open.
		crop.findViewById(R.id.ImageAdjustTool).performClick();
		assertEquals(View.GONE, galleryPanel.getVisibility());
		crop.findViewById(R.id.selectImage).performClick();
		assertEquals(View.VISIBLE, galleryPanel.getVisibility());

		Gallery gallery = crop.findViewById(R.id.bg_gallery);
		// The gallery offers exactly one item per entry of BackgroundEffects.backgrounds.
		assertEquals(BackgroundEffects.backgrounds.length, gallery.getAdapter().getCount());
		// Picking position 2, the third background, resizes the canvas to 300x360 and changes its
		// corner colour.
		gallery.performItemClick(gallery.getAdapter().getView(2, null, gallery), 2, 2);
		View canvas = crop.findViewById(R.id.mlayout);
		assertEquals(300, canvas.getLayoutParams().width);
		assertEquals(360, canvas.getLayoutParams().height);
		assertEquals(Color.rgb(171, 71, 188), shown(canvas.getBackground()).getPixel(0, 0));
	}

	/** Sends the gallery's GET_CONTENT request back with a picture. */
	private static void pickOwnBackground(CropActivity crop, byte[] picture) {
		// Registering the stream on the shadow resolver lets the activity's openInputStream on
		// this URI read the given bytes.
		Uri uri = Uri.parse("content://test.gallery/background");
		shadowOf(crop.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
		crop.findViewById(R.id.btn_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void ownPictureBecomesTheBackgroundFittedToTheScreen() throws Exception {
		CropActivity crop = AppFlow.openCrop(Color.BLUE);
		pickOwnBackground(crop, AppFlow.png(60, 40, Color.YELLOW));
		View canvas = crop.findViewById(R.id.mlayout);
		// A 60x40 picture fitted to a width of 320 gets a height of 40 × 320 / 60 = 213.3, kept as
		// 213, so the canvas follows the picture's ratio.
		assertEquals(320, canvas.getLayoutParams().width);
		assertEquals(213, canvas.getLayoutParams().height);
		assertEquals(Color.YELLOW, shown(canvas.getBackground()).getPixel(100, 100));
	}

	@Test
	public void largePicturesAreDownSampledBeforeFitting() throws Exception {
		// One-pixel stripes: a down-sampled decode keeps one colour, a plain filtered fit mixes both.
		Bitmap stripes = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
		stripes.eraseColor(Color.WHITE);
		int[] black = new int[1800];
		Arrays.fill(black, Color.BLACK);
		// Every even column is black and every odd column stays white.
		for (int x = 0; x < 2400; x += 2) {
			stripes.setPixels(black, 0, 1, x, 0, 1, 1800);
		}
		byte[] picture = AppFlow.png(stripes);
		CropActivity crop = AppFlow.openCrop(Color.BLUE);
		pickOwnBackground(crop, picture);
		// Black rather than grey at (101, 100) shows that the decode dropped the white columns
		// before the filtered fit. The same picture opened in MainActivity must come out the same
		// way.
		assertEquals(Color.BLACK, shown(crop.findViewById(R.id.mlayout).getBackground()).getPixel(101, 100));
		assertEquals(Color.BLACK, AppFlow.openMain(picture).sourceBitmap.getPixel(101, 100));
	}

	@Test
	public void brightnessAndContrastAdjustTheCutOut() throws Exception {
		// Distinct channel values let each channel of the adjustments be checked on its own.
		CropActivity crop = AppFlow.openCrop(Color.rgb(100, 80, 60));
		crop.findViewById(R.id.ImageAdjustTool).performClick();
		assertEquals(View.VISIBLE, crop.findViewById(R.id.seekBarLyt).getVisibility());
		ImageView preview = crop.findViewById(R.id.our_imageview);

		SeekBar brightness = crop.findViewById(R.id.brightness);
		// At progress 1000 each channel is expected at 1.5 times the source, within 1: 100, 80 and
		// 60 become 150, 120 and 90.
		brightness.setProgress(1000);
		// setProgress does not end a tracking gesture, so the test calls onStopTrackingTouch
		// itself to have the change applied.
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		int bright = shown(preview.getDrawable()).getPixel(100, 100);
		assertEquals(255, Color.alpha(bright));
		assertEquals(150, Color.red(bright), 1);
		assertEquals(120, Color.green(bright), 1);
		assertEquals(90, Color.blue(bright), 1);

		SeekBar contrast = crop.findViewById(R.id.contrast);
		contrast.setProgress(1000);
		shadowOf(contrast).getOnSeekBarChangeListener().onStopTrackingTouch(contrast);
		int spread = shown(preview.getDrawable()).getPixel(100, 100);
		// 86 is what contrast 1.5 gives for the source red: 100 is 0.392, and (0.392 − 0.5) × 1.5
		// + 0.5 = 0.338, about 86. The brightened 150 would give 161, so contrast works from the
		// source, not from the brightened picture.
		assertEquals(86, Color.red(spread), 1);
		// The adjustments only change the preview; sourceBitmap keeps the original colour.
		assertEquals(Color.rgb(100, 80, 60), crop.sourceBitmap.getPixel(100, 100));
	}

	@Test
	public void opacityBarFadesTheCutOut() throws Exception {
		CropActivity crop = AppFlow.openCrop(Color.BLUE);
		crop.findViewById(R.id.adjustOpacity).performClick();
		SeekBar opacity = crop.findViewById(R.id.opacity);
		assertEquals(View.VISIBLE, opacity.getVisibility());
		opacity.setProgress(250);
		// Progress 250 must leave the preview at alpha 0.75.
		assertEquals(0.75f, crop.findViewById(R.id.our_imageview).getAlpha(), 0.001f);
	}

	@Test
	public void oneFingerMovesAndTwoFingersScaleTheCutOut() throws Exception {
		CropActivity crop = AppFlow.openCrop(Color.BLUE);
		ImageView preview = crop.findViewById(R.id.our_imageview);
		// One finger moving from (10, 10) to (30, 50) must shift the image matrix by exactly that
		// delta, (20, 40).
		touch(preview, MotionEvent.ACTION_DOWN, 10, 10);
		touch(preview, MotionEvent.ACTION_MOVE, 30, 50);
		touch(preview, MotionEvent.ACTION_UP, 30, 50);
		float[] values = new float[9];
		preview.getImageMatrix().getValues(values);
		assertEquals(20f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(40f, values[Matrix.MTRANS_Y], 0.01f);

		// Fingers 100 apart spreading to 200 apart must give a scale of 2, the ratio of the two
		// spans.
		touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
		touch(preview, AppFlow.SECOND_POINTER_DOWN, 100, 100, 200, 100);
		touch(preview, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
		preview.getImageMatrix().getValues(values);
		assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
		assertEquals(2f, values[Matrix.MSCALE_Y], 0.01f);
	}

	/** Taps the key of the emoji panel that shows the given text. */
	private static void tapKey(CropActivity crop, String text) {
		ArrayList<View> keys = new ArrayList<>();
		// findViewsWithText finds keys whose text contains the given text; the first one found is
		// tapped.
		crop.findViewById(R.id.emojicons).findViewsWithText(keys, text, View.FIND_VIEWS_WITH_TEXT);
		keys.get(0).performClick();
	}

	@Test
	public void textWithEmojiGoesOnTheCanvasAndDrags() throws Exception {
		CropActivity crop = AppFlow.openCrop(Color.BLUE);
		crop.findViewById(R.id.addTextBtn).performClick();
		View panel = crop.findViewById(R.id.textlyt);
		assertEquals(View.VISIBLE, panel.getVisibility());
		EditText input = crop.findViewById(R.id.editTextMsg);
		input.setText("Hi");
		// The cursor sits at the end, so the emoji keys append after "Hi".
		input.setSelection(2);
		tapKey(crop, "\uD83D\uDE00");
		tapKey(crop, "\uD83D\uDE02");
		assertEquals("Hi\uD83D\uDE00\uD83D\uDE02", input.getText().toString());
		// Backspace removes the whole last emoji, both of its surrogate chars, not a single char.
		tapKey(crop, "\u232B");
		assertEquals("Hi\uD83D\uDE00", input.getText().toString());

		crop.findViewById(R.id.panelDone).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		View label = crop.findViewById(R.id.textMsgLayout);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("Hi\uD83D\uDE00", ((TextView) crop.findViewById(R.id.txtStringMsg)).getText().toString());

		touch(label, MotionEvent.ACTION_DOWN, 50, 50);
		touch(label, MotionEvent.ACTION_MOVE, 80, 120);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) label.getLayoutParams();
		// The margins asserted equal the drag delta from (50, 50) to (80, 120).
		assertEquals(30, params.leftMargin);
		assertEquals(70, params.topMargin);
	}

	@Test
	public void textPanelCancelsAndSwitchesEmojiRendering() throws Exception {
		CropActivity crop = AppFlow.openCrop(Color.BLUE);
		crop.findViewById(R.id.addTextBtn).performClick();
		crop.findViewById(R.id.use_system_default).performClick();
		// The emoji fragment is replaced through the fragment manager, so the main looper is idled
		// before its arguments are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(crop.getSupportFragmentManager().findFragmentById(R.id.emojicons)
				.getArguments().getBoolean("useSystemDefault"));
		((TextView) crop.findViewById(R.id.editTextMsg)).setText("Bye");
		// Cancelling hides the panel and discards "Bye": the label stays hidden and its text
		// empty.
		crop.findViewById(R.id.panelCancel).performClick();
		assertEquals(View.GONE, crop.findViewById(R.id.textlyt).getVisibility());
		assertEquals(View.GONE, crop.findViewById(R.id.textMsgLayout).getVisibility());
		assertEquals("", ((TextView) crop.findViewById(R.id.txtStringMsg)).getText().toString());
	}

	/**
	 * Presses the given button on the latest alert, idles the main looper so the work it posts
	 * runs, and returns the path the save would use. The path is returned even when nothing was
	 * written, so a caller can check that the file is absent.
	 */
	private static File answerSave(CropActivity crop, int button) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return new File(Environment.getExternalStorageDirectory(),
				crop.getString(R.string.app_name) + "/DCIM/img_cutpaste2.JPEG");
	}

	@Test
	public void saveWritesTheCanvasAsJpeg() throws Exception {
		CropActivity crop = AppFlow.openCrop(Color.BLUE);
		crop.findViewById(R.id.saveBtn).performClick();
		File saved = answerSave(crop, DialogInterface.BUTTON_POSITIVE);

		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		// The JPEG has the canvas's size, 280x400.
		assertEquals(280, jpeg.getWidth());
		assertEquals(400, jpeg.getHeight());
		// JPEG compression shifts colours, so only ranges are checked: blue from the cut-out in
		// the middle, green from the background at (10, 300).
		assertTrue(Color.blue(jpeg.getPixel(100, 100)) > 200 && Color.green(jpeg.getPixel(100, 100)) < 50);
		assertTrue(Color.green(jpeg.getPixel(10, 300)) > 150 && Color.blue(jpeg.getPixel(10, 300)) < 150);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Save to : "));
		// The saved path must also have been passed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
	}

	@Test
	public void shareAsksToSaveFirstThenSendsTheSavedFile() throws Exception {
		CropActivity crop = AppFlow.openCrop(Color.BLUE);
		crop.findViewById(R.id.shareBtn).performClick();
		// Declining the save question writes nothing; only the second, accepted share saves the
		// file.
		assertFalse(answerSave(crop, DialogInterface.BUTTON_NEGATIVE).exists());
		crop.findViewById(R.id.shareBtn).performClick();
		File saved = answerSave(crop, DialogInterface.BUTTON_POSITIVE);
		assertTrue(saved.exists());

		// Buttons and expected packages are paired by index; share_other expects no package,
		// leaving the choice to the chooser.
		int[] buttons = { R.id.share_facebook, R.id.share_whatup, R.id.share_twitter,
				R.id.share_instagram, R.id.share_flickr, R.id.share_other };
		String[] packages = { "com.facebook.katana", "com.whatsapp", "com.twitter.android",
				"com.instagram.android", "com.tumblr", null };
		for (int i = 0; i < buttons.length; i++) {
			crop.findViewById(R.id.shareBtn).performClick();
			// Each share click opens a new ShareDialog, which must close on a tap and start a
			// chooser that wraps ACTION_SEND with that package and the saved file's URI as the
			// stream.
			ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
			share.findViewById(buttons[i]).performClick();
			assertFalse(share.isShowing());
			Intent chooser = shadowOf(crop).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(packages[i], send.getPackage());
			assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void closingDeletesTheTempAndCutOutFiles() throws Exception {
		// The controller is kept so the lifecycle can be driven through to destroy.
		ActivityController<CropActivity> controller = AppFlow.cropController(Color.BLUE);
		CropActivity crop = controller.get();
		crop.findViewById(R.id.saveBtn).performClick();
		answerSave(crop, DialogInterface.BUTTON_POSITIVE);
		// Both CropActivity's temp file and MainActivity's two files must exist after a save.
		File[] files = { crop.tempFile, MainActivity.getInstance().tempFile,
				MainActivity.getInstance().savedFile };
		for (File file : files) {
			assertTrue(file.exists());
		}
		// Destroying CropActivity alone must remove all three files, MainActivity's as well.
		controller.pause().stop().destroy();
		for (File file : files) {
			assertFalse(file.exists());
		}
	}
}
