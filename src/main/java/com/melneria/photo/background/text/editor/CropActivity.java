/*
 * Composes an edited picture on one Android screen. The image file saved by MainActivity is shown
 * over a background chosen from BackgroundEffects.backgrounds or from the device's picker, and the
 * user can drag, pinch-scale and rotate it, change its brightness, contrast and opacity, and place
 * a draggable text-and-emoji message on it. The touch listener and the activity share imageMatrix
 * and baseMatrix, and tempFile serves two jobs: it holds a picked background and it holds the
 * rendered canvas before that is copied to savedFile. Sharing depends on saveRequested, so the
 * first share routes through the save dialog, which sets savedFile.
 */
package com.melneria.photo.background.text.editor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is its own click, gallery-item and emoji listener, so every tool button goes
 * through onClick and every background tap goes through onItemClick.
 */
@SuppressLint("NewApi")
public class CropActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * onCreate sets this to the activity most recently created, and onDestroy reads tempFile
     * through it rather than through this.
     */
    static CropActivity instance;
    /**
     * saveImage assigns this as the saved file's base name; on mounted storage a running counter
     * and ".JPEG" are appended to it.
     */
    private static String fileName;
    private EmojiconEditText messageInput;
    private EmojiconTextView messageView;
    private CheckBox useSystemDefaultBox;
    private RelativeLayout textMsgLayout;
    /**
     * touchOffsetX and touchOffsetY hold the distance from the raw touch point to the text
     * layout's left and top margins, taken at ACTION_DOWN, so the message keeps the same grab
     * point while it moves.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * This is the unmodified decoded image; brightness and contrast both start from it, so one
     * adjustment replaces the other's preview instead of stacking on it.
     */
    Bitmap sourceBitmap;
    private RelativeLayout canvasLayout;
    private RelativeLayout seekBarLayout;
    private RelativeLayout galleryLayout;
    private Gallery bgGallery;
    private SeekBar contrastBar;
    private SeekBar brightnessBar;
    private SeekBar opacityBar;
    private Display display;
    private Point screenSize;
    private int screenWidth;
    private int screenHeight;
    private ImageView previewView;
    /**
     * savedFile stays null until saveImage runs; the share path reads it only after saveRequested
     * is true.
     */
    private File savedFile = null;
    File tempFile = null;
    /**
     * saveImage sets this once the user confirms the save dialog; after that, shares reuse the
     * file from that save.
     */
    private boolean saveRequested = false;
    private Uri savedUri = null;
    Bitmap background = null;
    /**
     * baseMatrix is a snapshot taken at the start of a gesture; every move rebuilds imageMatrix
     * from it, so each delta is measured from the gesture start and does not pile up from event to
     * event.
     */
    private Matrix baseMatrix = new Matrix();
    private Matrix imageMatrix = new Matrix();
    private AdManager adManager = null;

    /** Drags with one finger, scales and rotates with two. */
    private final class MatrixTouchListener implements View.OnTouchListener {
        private float startAngle;
        /**
         * 0 means no gesture, 1 a one-finger drag and 2 a two-finger scale and rotate; startPoint,
         * midPoint, startDistance and startAngle are captured when that mode begins.
         */
        int mode = 0;
        PointF startPoint = new PointF();
        PointF midPoint = new PointF();
        float startDistance = 1.0f;

        private MatrixTouchListener() {
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Masking strips the pointer index, so a second finger arrives as ACTION_POINTER_DOWN
            // however many fingers are down.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Starts a drag from the matrix as it is now, so earlier transforms are kept.
                    CropActivity.this.baseMatrix.set(CropActivity.this.imageMatrix);
                    this.startPoint.set(event.getX(), event.getY());
                    this.mode = 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.mode == 1) {
                        // Example: down at (100,100) and a move to (130,90) translates the
                        // snapshot by (30,-10).
                        CropActivity.this.imageMatrix.set(CropActivity.this.baseMatrix);
                        CropActivity.this.imageMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                        break;
                    } else if (this.mode == 2) {
                        float distance = (float) spacing(event);
                        CropActivity.this.imageMatrix.set(CropActivity.this.baseMatrix);
                        // Scaling is skipped while the fingers are 10 px or closer, leaving only
                        // rotation. Example: start spacing 200 and current spacing 300 give factor
                        // 1.5 about the midpoint fixed at touch-down.
                        if (distance > 10.0f) {
                            float factor = distance / this.startDistance;
                            CropActivity.this.imageMatrix.postScale(factor, factor, this.midPoint.x, this.midPoint.y);
                        }
                        // The rotation is the change in finger angle since the second finger went
                        // down, and it turns about the view's centre, not about the finger
                        // midpoint.
                        float angle = rotation(event) - this.startAngle;
                        CropActivity.this.imageMatrix.postRotate(angle, v.getMeasuredWidth() / 2, v.getMeasuredHeight() / 2);
                        break;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Angle, spacing, snapshot and midpoint are all taken at this same event, so
                    // the first move starts from zero delta.
                    this.startAngle = rotation(event);
                    this.startDistance = (float) spacing(event);
                    CropActivity.this.baseMatrix.set(CropActivity.this.imageMatrix);
                    this.midPoint.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
                    this.mode = 2;
                    break;
                // Lifting any finger ends the gesture; a finger still down does not resume
                // dragging until a new ACTION_DOWN.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    this.mode = 0;
                    break;
            }
            ((ImageView) v).setImageMatrix(CropActivity.this.imageMatrix);
            // Returning true claims the whole gesture, so move and pointer events keep arriving.
            return true;
        }

        /**
         * Gives the straight-line distance between the first two pointers; example: points (0,0)
         * and (30,40) give 50. It is only called when two pointers are down.
         */
        private static double spacing(MotionEvent event) {
            double x = event.getX(0) - event.getX(1);
            double y = event.getY(0) - event.getY(1);
            return Math.sqrt((x * x) + (y * y));
        }

        /**
         * Gives the angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0;
         * example: dx 10 and dy 10 give 45.
         */
        private static float rotation(MotionEvent event) {
            double delta_x = event.getX(0) - event.getX(1);
            return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), delta_x));
        }
    }

    /**
     * Moves the text layout by rewriting its RelativeLayout margins.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates are used because the view moves under the finger; coordinates
            // relative to the view would change as its margins change.
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    CropActivity.this.touchOffsetX = X - lParams.leftMargin;
                    CropActivity.this.touchOffsetY = Y - lParams.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // The new margin is the raw point minus the offset kept at ACTION_DOWN, so the
                    // view moves exactly as far as the finger does.
                    layoutParams.leftMargin = X - CropActivity.this.touchOffsetX;
                    layoutParams.topMargin = Y - CropActivity.this.touchOffsetY;
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    v.setLayoutParams(layoutParams);
                    break;
            }
            // The text layout is redrawn after every event so the new position shows at once.
            CropActivity.this.textMsgLayout.invalidate();
            return true;
        }
    };
    /**
     * The brightness and contrast listeners only store the value while the thumb moves; the costly
     * bitmap rebuild runs once, when the finger lifts.
     */
    SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        float value;

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            CropActivity.this.previewView.setImageBitmap(BackgroundEffects.adjustBrightness(CropActivity.this.sourceBitmap, this.value));
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Example: progress 500 gives 0.75.
            this.value = progress * 0.0015f;
        }
    };
    SeekBar.OnSeekBarChangeListener contrastListener = new SeekBar.OnSeekBarChangeListener() {
        float value;

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            // The result is built from sourceBitmap, so a brightness change made before this is
            // replaced, not combined.
            CropActivity.this.previewView.setImageBitmap(BackgroundEffects.adjustContrast(CropActivity.this.sourceBitmap, this.value));
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Uses the same scale as brightness; progress 200 gives 0.3.
            this.value = progress * 0.0015f;
        }
    };
    SeekBar.OnSeekBarChangeListener opacityListener = new SeekBar.OnSeekBarChangeListener() {
        // Alpha counts down from this value: progress 0 gives alpha 1, progress 250 gives 0.75 and
        // progress 1000 gives 0.
        int maxProgress = 1000;

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The float cast keeps the division from being an integer one, which would give only 0
            // or 1.
            CropActivity.this.previewView.setAlpha((this.maxProgress - progress) / (float) this.maxProgress);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropview);
        // Set before anything else reads it, so onDestroy can rely on it.
        instance = this;
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        this.adManager = new AdManager(this);
        this.galleryLayout = (RelativeLayout) findViewById(R.id.GalleryLyt);
        this.seekBarLayout = (RelativeLayout) findViewById(R.id.seekBarLyt);
        this.canvasLayout = (RelativeLayout) findViewById(R.id.mlayout);
        this.bgGallery = (Gallery) findViewById(R.id.bg_gallery);
        // Taps on gallery items are handled by onItemClick, which swaps the canvas background.
        this.bgGallery.setAdapter(new ImageAdapter(this));
        this.bgGallery.setOnItemClickListener(this);
        this.brightnessBar = (SeekBar) findViewById(R.id.brightness);
        this.contrastBar = (SeekBar) findViewById(R.id.contrast);
        this.brightnessBar.setOnSeekBarChangeListener(this.brightnessListener);
        this.contrastBar.setOnSeekBarChangeListener(this.contrastListener);
        this.opacityBar = (SeekBar) findViewById(R.id.opacity);
        this.opacityBar.setOnSeekBarChangeListener(this.opacityListener);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.selectImage).setOnClickListener(this);
        findViewById(R.id.ImageAdjustTool).setOnClickListener(this);
        findViewById(R.id.adjustOpacity).setOnClickListener(this);
        findViewById(R.id.saveBtn).setOnClickListener(this);
        findViewById(R.id.shareBtn).setOnClickListener(this);
        this.previewView = (ImageView) findViewById(R.id.our_imageview);
        // The temp directory is created before the mount check; when storage is not mounted,
        // tempFile falls back to the app's private files directory.
        String path = Environment.getExternalStorageDirectory().toString();
        final File dir = new File(path + "/" + getString(R.string.app_name) + "/temp");
        dir.mkdirs();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.tempFile = new File(path + "/" + getString(R.string.app_name) + "/temp/", "img_cutpaste.jpg");
        } else {
            this.tempFile = new File(getFilesDir(), "img_cutpaste.jpg");
        }
        // The screen size is kept for loadScaledBackground, which fits picked backgrounds to it.
        this.display = ((WindowManager) getBaseContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            this.screenSize = new Point();
            this.display.getSize(this.screenSize);
            this.screenWidth = this.screenSize.x;
            this.screenHeight = this.screenSize.y;
        } else {
            this.screenWidth = this.display.getWidth();
            this.screenHeight = this.display.getHeight();
        }
        // This depends on MainActivity's instance and its savedFile being set before this screen
        // opens; onDestroy deletes that file later.
        this.sourceBitmap = BitmapFactory.decodeFile(MainActivity.getInstance().savedFile.getPath());
        this.previewView.setImageBitmap(this.sourceBitmap);
        this.previewView.setOnTouchListener(new MatrixTouchListener());
        // Background 1 is the default. The canvas is sized to the decoded bitmap's pixel width and
        // height and centred, so the composition keeps the background's proportions.
        this.background = BitmapFactory.decodeResource(getResources(), BackgroundEffects.backgrounds[1]);
        this.canvasLayout.setBackgroundResource(BackgroundEffects.backgrounds[1]);
        RelativeLayout.LayoutParams adjustedLayoutParams = new RelativeLayout.LayoutParams(this.background.getWidth(), this.background.getHeight());
        adjustedLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.canvasLayout.setLayoutParams(adjustedLayoutParams);
        this.messageInput = (EmojiconEditText) findViewById(R.id.editTextMsg);
        this.messageView = (EmojiconTextView) findViewById(R.id.txtStringMsg);
        findViewById(R.id.addTextBtn).setOnClickListener(this);
        findViewById(R.id.panelCancel).setOnClickListener(this);
        findViewById(R.id.panelDone).setOnClickListener(this);
        this.useSystemDefaultBox = (CheckBox) findViewById(R.id.use_system_default);
        // Toggling the box switches both emoji widgets and rebuilds the emoji panel with the same
        // setting.
        this.useSystemDefaultBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CropActivity.this.messageInput.setUseSystemDefault(isChecked);
                CropActivity.this.messageView.setUseSystemDefault(isChecked);
                CropActivity.this.showEmojiPanel(isChecked);
            }
        });
        // Starts with the panel built for the non-default emoji setting, matching the box's
        // unchecked start.
        showEmojiPanel(false);
        this.textMsgLayout = (RelativeLayout) findViewById(R.id.textMsgLayout);
        // The message can be dragged anywhere on the screen through touchListener.
        this.textMsgLayout.setOnTouchListener(this.touchListener);
    }

    /**
     * Each call commits a fresh EmojiconsFragment into the emojicons container, replacing any
     * fragment already there.
     */
    private void showEmojiPanel(boolean show) {
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(show)).commit();
    }

    @Override
    public final void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the tapped emoji into the editable message field, not into the shown message.
        EmojiconsFragment.input(this.messageInput, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(this.messageInput);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.shareBtn:
                // Until a save has been confirmed, share only opens the save dialog; the user has
                // to tap share again once the save is done.
                if (!this.saveRequested) {
                    showSaveDialog();
                    return;
                }
                ShareDialog shareDialog = new ShareDialog(this, Uri.fromFile(this.savedFile));
                shareDialog.show();
                return;
            case R.id.panelCancel:
                findViewById(R.id.textlyt).setVisibility(View.GONE);
                return;
            case R.id.panelDone:
                this.textMsgLayout.setVisibility(View.VISIBLE);
                // The typed text is copied into the visible message only on Done; Cancel hides the
                // panel and leaves the shown text unchanged.
                this.messageView.setText(this.messageInput.getText());
                findViewById(R.id.textlyt).setVisibility(View.GONE);
                return;
            case R.id.btn_gallery:
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is matched in onActivityResult, which copies the chosen content
                // into tempFile.
                startActivityForResult(intent, 1);
                return;
            case R.id.selectImage:
                // Each tool closes every panel and resets every icon first, so only one panel and
                // one highlighted icon are shown at a time.
                hideAllPanels();
                resetToolIcons();
                this.galleryLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.selectImage).setBackgroundResource(R.drawable.btn_bg_hover);
                return;
            case R.id.addTextBtn:
                resetToolIcons();
                hideAllPanels();
                findViewById(R.id.textlyt).setVisibility(View.VISIBLE);
                findViewById(R.id.addTextBtn).setBackgroundResource(R.drawable.btn_text_hover);
                return;
            case R.id.ImageAdjustTool:
                hideAllPanels();
                resetToolIcons();
                this.seekBarLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.ImageAdjustTool).setBackgroundResource(R.drawable.btn_image_setting_hover);
                return;
            case R.id.adjustOpacity:
                hideAllPanels();
                resetToolIcons();
                findViewById(R.id.adjustOpacity).setBackgroundResource(R.drawable.btn_opacity_hover);
                findViewById(R.id.opacity).setVisibility(View.VISIBLE);
                return;
            case R.id.saveBtn:
                showSaveDialog();
                return;
            default:
                return;
        }
    }

    private void hideAllPanels() {
        findViewById(R.id.textlyt).setVisibility(View.GONE);
        findViewById(R.id.opacity).setVisibility(View.GONE);
        this.seekBarLayout.setVisibility(View.GONE);
        this.galleryLayout.setVisibility(View.GONE);
    }

    private void resetToolIcons() {
        findViewById(R.id.addTextBtn).setBackgroundResource(R.drawable.btn_text);
        findViewById(R.id.adjustOpacity).setBackgroundResource(R.drawable.btn_opacity);
        findViewById(R.id.ImageAdjustTool).setBackgroundResource(R.drawable.btn_image_setting);
        findViewById(R.id.selectImage).setBackgroundResource(R.drawable.btn_bg);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and leaves both streams open, so the caller
     * must close them.
     */
    static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int bytesRead = input.read(buffer);
            if (bytesRead != -1) {
                output.write(buffer, 0, bytesRead);
            } else {
                return;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        InputStream inputStream;
        // Cancelled or failed results are ignored, so the current background stays.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Request 1 comes from the picker started with GET_CONTENT; request 2 reloads the temp file.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        Uri imageUri = imageReturnedIntent.getData();
                        // The picked content is copied to tempFile first, so the sampled decode
                        // below can read it from a file path.
                        inputStream = getContentResolver().openInputStream(imageUri);
                        FileOutputStream fos = new FileOutputStream(this.tempFile);
                        copyStream(inputStream, fos);
                        fos.close();
                        inputStream.close();
                        String imagePath = this.tempFile.getPath();
                        loadScaledBackground(imagePath);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                case 2:
                    loadScaledBackground(this.tempFile.getPath());
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Reads only the image size first, then decodes with a power-of-two sample size until both
     * sides are at most 1000. Example: 4000x3000 halves to 2000x1500 and then to 1000x750, giving
     * factor 4.
     */
    private void loadScaledBackground(String imagePath) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, boundsOptions);
        int imageHeight = boundsOptions.outHeight;
        int imageWidth = boundsOptions.outWidth;
        int factor = 1;
        while (true) {
            if (imageWidth <= 1000 && imageHeight <= 1000) {
                break;
            }
            imageHeight /= 2;
            imageWidth /= 2;
            factor *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = factor;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // The sampled bitmap is fitted to the screen, and the canvas is resized to the fitted
        // bitmap and centred, so the saved output matches what is shown.
        Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, this.screenWidth, this.screenHeight, BitmapUtils.ScaleMode.FIT);
        this.canvasLayout.setBackgroundDrawable(new BitmapDrawable(scaledBitmap));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.canvasLayout.setLayoutParams(params);
    }

    private void showSaveDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Save");
        // Yes marks the save as done before saving, so a later share goes to the share dialog; an
        // ad is shown after the save.
        alertBuilder.setMessage("Your Work is not saved!! Would you like to save your work?").setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                CropActivity.this.saveRequested = true;
                CropActivity.this.saveImage();
                CropActivity.this.adManager.showAd();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Renders the canvas to tempFile as JPEG, picks a numbered target file, copies tempFile into
     * it and then tells the media scanner about it.
     */
    protected final void saveImage() {
        fileName = "img_cutpaste";
        // The canvas is laid out at its measured size before the cache is read, so the captured
        // bitmap covers the whole composed area.
        this.canvasLayout.setDrawingCacheEnabled(true);
        int w = this.canvasLayout.getMeasuredWidth();
        int h = this.canvasLayout.getMeasuredHeight();
        this.canvasLayout.layout(0, 0, w, h);
        Bitmap canvasBitmap = this.canvasLayout.getDrawingCache(true);
        try {
            FileOutputStream ostream = new FileOutputStream(this.tempFile);
            // JPEG quality 90 on a 0 to 100 scale.
            canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
            ostream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The counter persists across runs in default shared preferences; example: a stored 4
        // becomes 5, and the file is named img_cutpaste5.JPEG.
        int count = prefs.getInt("count", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("count", count + 1);
        editor.commit();
        String path = Environment.getExternalStorageDirectory().toString();
        final File dir = new File(path + "/" + getString(R.string.app_name) + "/DCIM");
        dir.mkdirs();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.savedFile = new File(path + "/" + getString(R.string.app_name) + "/DCIM/", fileName + (count + 1) + ".JPEG");
            try {
                // Opening and closing a stream creates the target file, empty, before the copy
                // fills it.
                new FileOutputStream(this.savedFile).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Without mounted storage the name has no counter or extension, so each save
            // overwrites the last one.
            this.savedFile = new File(getFilesDir(), fileName);
        }
        try {
            copyFile(this.tempFile, this.savedFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The canvas is set back to the captured bitmap's size and centred.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(canvasBitmap.getWidth(), canvasBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.canvasLayout.setLayoutParams(params);
        // The toast shows the storage root, not the full file path.
        Toast.makeText(this, "Save to : " + path, Toast.LENGTH_SHORT).show();
        try {
            // The scan makes the new file visible to gallery apps; the completion callback does
            // nothing, and any exception here is ignored.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{this.savedFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public final void onScanCompleted(String scannedPath, Uri uri) {
                }
            });
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {
        }
    }

    /**
     * Copies in 1024-byte chunks and stops at the first read that returns zero or less, closing
     * both streams only at that point.
     */
    private static void copyFile(File fromFile, File toFile) throws IOException {
        InputStream in = new FileInputStream(fromFile);
        OutputStream out = new FileOutputStream(toFile);
        byte[] buf = new byte[1024];
        while (true) {
            int len = in.read(buf);
            if (len > 0) {
                out.write(buf, 0, len);
            } else {
                in.close();
                out.close();
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adManager is created in onCreate; each resume asks it for a fresh ad.
        if (this.adManager != null) {
            this.adManager.requestNewAd();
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
        // Deletes this screen's temp file along with MainActivity's temp and saved files,
        // including the source image decoded in onCreate.
        if (instance.tempFile.exists()) {
            instance.tempFile.delete();
        }
        if (MainActivity.getInstance().tempFile.exists()) {
            MainActivity.getInstance().tempFile.delete();
        }
        if (MainActivity.getInstance().savedFile.exists()) {
            MainActivity.getInstance().savedFile.delete();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        this.background = BitmapFactory.decodeResource(getResources(), BackgroundEffects.backgrounds[position]);
        this.canvasLayout.setBackgroundResource(BackgroundEffects.backgrounds[position]);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.background.getWidth(), this.background.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.canvasLayout.setLayoutParams(params);
    }
}
