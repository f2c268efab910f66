package com.melneria.photo.background.text.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * View that erases parts of the image with a round brush, or moves, rotates
 * and scales it.
 * */
public final class BrushView extends View implements View.OnTouchListener {
	// this matrix will be used to move and zoom image
	private Matrix matrix = new Matrix();

	public final Bitmap sourceBitmap;

	// width and height of source image
	private final int imageWidth;

	private final int imageHeight;

	// represents current move operation
	private TouchPoint translation = new TouchPoint();

	// scale operation
	private float scale = 1.0f;

	// rotate operation
	private float rotation = 0.0f;

	// tracks touch pointers in move/scale mode
	private PointerTracker tracker = new PointerTracker();

	private TouchPoint touchPoint1 = null;

	private TouchPoint touchPoint2 = null;

	private TouchPoint prevPoint1 = null;

	private TouchPoint prevPoint2 = null;

	// works with mask in brush mode
	Bitmap maskBitmap;

	Bitmap circleBitmap;

	private Canvas maskCanvas;

	// inverse of matrix: takes the brush point from the screen to the mask
	private Matrix screenToMask = new Matrix();

	private Paint brushPaint;

	// true: erase with the brush; false: move/scale image
	boolean brushMode = true;

	float brushSize = 35f;

	private float brushX, brushY;

	// false until the first touch, so nothing is erased before the user touches the picture
	private boolean brushTouched = false;

	final GestureDetector gestureDetector;

	public BrushView(final Context context, Bitmap bitmap) {
		super(context);
		this.sourceBitmap = bitmap;
		this.imageWidth = bitmap.getWidth();
		this.imageHeight = bitmap.getHeight();
		circleBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.circle);

		this.maskBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		this.maskCanvas = new Canvas(maskBitmap);

		brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setColor(Color.BLACK);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setStrokeWidth(brushSize);

		// With the CLEAR transfer mode, strokes set mask pixels to fully transparent whatever the
		// paint colour is.
		brushPaint.setAlpha(0);
		brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// The view is still 0x0 during construction, because layout has not run yet; MainActivity
		// sizes it to the image, so translation starts at the image's centre, where brush mode
		// draws it.
		translation.set(imageWidth / 2, imageHeight / 2);

		// copy the source image into the mask
		this.maskCanvas.drawBitmap(bitmap, 0, 0, null);

		// sets touch listener
		gestureDetector = new GestureDetector(context, new GestureListener());
		this.setOnTouchListener(this);
	}

	final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public final boolean onDoubleTap(final MotionEvent e) {
			return true;
		} // end method onDoubleTap
	} // end class GestureListener

	/**
	 * Draws the masked image
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Applied on each draw so seek bar changes take effect on the next stroke.
		brushPaint.setStrokeWidth(brushSize);

		// canvas to screen rendering
		if (brushMode) {
			// The 25-pixel offset keeps the cursor image positioned around the brush point.
			MainActivity.getInstance().circleView.setX(brushX - 25);
			MainActivity.getInstance().circleView.setY(brushY - 25);
			// Every redraw in brush mode after the first touch erases a circle at the last brush
			// point, so a redraw with no new touch erases that spot again.
			if (brushTouched) {
				maskCanvas.drawCircle(brushX, brushY, brushSize / 2, brushPaint);
			}
			canvas.drawBitmap(maskBitmap, this.matrix, null);
		} else {
			Paint paint = new Paint();
			matrix.reset();
			// Centres the image on the origin so rotation and scale happen about its middle before
			// it is moved to translation.
			matrix.postTranslate(-imageWidth / 2.0f, -imageHeight / 2.0f);
			matrix.postRotate((float) (rotation * 180.0 / Math.PI));
			matrix.postScale(scale, scale);
			matrix.postTranslate(translation.getX(), translation.getY());
			// The brush then erases under the finger on the moved, scaled or rotated picture.
			matrix.invert(screenToMask);
			maskCanvas.setMatrix(screenToMask);
			canvas.drawBitmap(maskBitmap, matrix, paint);
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (this.brushMode) {
			float x = event.getX();
			float y = event.getY();
			brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The brush point sits 50 pixels up and to the left of the finger so the finger
				// does not hide it.
				brushX = x - 50;
				brushY = y - 50;
				brushTouched = true;
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				// Measured from the offset brush point rather than the previous touch, so the
				// 5-pixel threshold is nearly always met.
				final float dx = Math.abs(x - brushX);
				final float dy = Math.abs(y - brushY);
				if (dx >= 5 || dy >= 5) {
					brushX = x - 50;
					brushY = y - 50;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				invalidate();
				break;
			default:
				break;

			}
		} else {

			touchPoint1 = null;
			touchPoint2 = null;
			prevPoint1 = null;
			prevPoint2 = null;

			gestureDetector.onTouchEvent(event);

			try {

				tracker.update(event);

				if (tracker.getTouchCount() == 1) {
					touchPoint1 = tracker.getCurrentPoint(0);
					prevPoint1 = tracker.getPreviousPoint(0);
					translation.add(tracker.getMoveDelta());
				} else if (tracker.getTouchCount() == 2) {
					touchPoint1 = tracker.getCurrentPoint(0);
					prevPoint1 = tracker.getPreviousPoint(0);
					touchPoint2 = tracker.getCurrentPoint(1);
					prevPoint2 = tracker.getPreviousPoint(1);

					TouchPoint currentSpan = tracker.getCurrentSpan();
					TouchPoint previousSpan = tracker.getPreviousSpan();

					final float currentLength = currentSpan.getLength();
					final float previousLength = previousSpan.getLength();

					// Skips the scale step when the previous span has zero length, which would
					// otherwise divide by zero.
					if (previousLength != 0) {
						scale *= currentLength / previousLength;
					}

					rotation -= TouchPoint.angleBetween(currentSpan,
							previousSpan);
				}

				this.invalidate();
			} catch (Throwable e) {
			}

			return true;

		}
		return true;
	}
}
