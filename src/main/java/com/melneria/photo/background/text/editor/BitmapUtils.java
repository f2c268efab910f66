package com.melneria.photo.background.text.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Some utils method for bitmap
 */
public final class BitmapUtils {

	/**
	 * Scale bitmap to desired size
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int desiredWidth,
			int desiredHeight, ScaleMode scaleMode) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// source rect
		Rect bitmapRect;
		if (scaleMode == ScaleMode.CROP) {
			// calculate source rect and crop the image
			float desiredRatio = (float) desiredWidth / desiredHeight;
			float bitmapRatio = (float) bitmapWidth / bitmapHeight;
			// Example CROP: a 2000x1000 bitmap into 1000x1000 keeps width 1000, offset 500, the
			// middle square.
			if (bitmapRatio > desiredRatio) {
				// crop width
				int visibleBitmapWidth = (int) (bitmapHeight * desiredRatio);
				int xOffset = (bitmapWidth - visibleBitmapWidth) / 2;
				bitmapRect = new Rect(xOffset, 0, xOffset + visibleBitmapWidth,
						bitmapHeight);
			} else {
				// crop height
				int visibleBitmapHeight = (int) (bitmapWidth / desiredRatio);
				int yOffset = (bitmapHeight - visibleBitmapHeight) / 2;
				bitmapRect = new Rect(0, yOffset, bitmapWidth, yOffset
						+ visibleBitmapHeight);
			}
		} else {
			// take whole image
			bitmapRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
		}

		// destination rect
		Rect desiredRect;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (scaleMode == ScaleMode.FIT) {
			// scale image so it will fit in allocated rect
			float widthRatio = (float) width / height;
			float desiredWidthRatio = (float) desiredWidth / desiredHeight;
			// Example FIT: 2000x1000 into 1080x1920 is wider than the target, so it becomes
			// 1080x540.
			if (widthRatio > desiredWidthRatio) {
				// fit to width
				width = desiredWidth;
				height = (int) (width / widthRatio);
			} else {
				// fit to height
				height = desiredHeight;
				width = (int) (widthRatio * height);
			}
			desiredRect = new Rect(0, 0, width, height);
		} else {
			desiredRect = new Rect(0, 0, desiredWidth, desiredHeight);
		}

		// new bitmap
		Bitmap scaledBitmap = Bitmap.createBitmap(desiredRect.width(),
				desiredRect.height(), Bitmap.Config.ARGB_8888);
		Canvas newBitmapCanvas = new Canvas(scaledBitmap);

		Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		newBitmapCanvas.drawBitmap(bitmap, bitmapRect, desiredRect,
				bitmapPaint);

		return scaledBitmap;
	}

	public enum ScaleMode {
		CROP, FIT
	}
}
