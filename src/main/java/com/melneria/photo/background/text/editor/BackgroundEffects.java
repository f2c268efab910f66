package com.melneria.photo.background.text.editor;

import android.graphics.Bitmap;

import com.lanvitec.filter.core.TableFilter;

/**
 * The backgrounds offered in the gallery, and the brightness and contrast adjustments of the
 * cut-out, computed through the filter library.
 */
public final class BackgroundEffects {

	/**
	 * One thumbnail per background, in the same order.
	 */
	public static final int[] thumbnailIds = { R.drawable.bg_thumb1,
			R.drawable.bg_thumb2, R.drawable.bg_thumb3 };

	/**
	 * Index i pairs with thumbnailIds[i], so both arrays must keep the same length. The gallery
	 * shows this many items.
	 */
	public static final int[] backgrounds = { R.drawable.bg1, R.drawable.bg2,
			R.drawable.bg3 };

	/**
	 * Returns a new bitmap with each colour channel multiplied by value; 1.0 keeps the picture.
	 */
	public static Bitmap adjustBrightness(Bitmap bitmap, final float value) {
		return filter(bitmap, new TableFilter() {
			@Override
			protected float curve(float f) {
				// f is the channel as a fraction of 255, and results past 0 to 1 are clamped. For
				// example, 1.5 turns 100 into 150, and 2.0 turns 0x99 into 0xFF.
				return f * value;
			}
		});
	}

	/**
	 * Returns a new bitmap with each colour channel spread from the middle by value; 1.0 keeps the
	 * picture.
	 */
	public static Bitmap adjustContrast(Bitmap bitmap, final float value) {
		return filter(bitmap, new TableFilter() {
			@Override
			protected float curve(float f) {
				// 0.5 stays where it is. With value 2, 0.25 goes to 0 and 0.75 goes to 1.
				return (f - 0.5f) * value + 0.5f;
			}
		});
	}

	/**
	 * Filters a copy of the pixels into a new ARGB_8888 bitmap, so the source bitmap is never
	 * written.
	 */
	private static Bitmap filter(Bitmap bitmap, TableFilter filter) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return Bitmap.createBitmap(filter.filterPixels(pixels, width, height),
				width, height, Bitmap.Config.ARGB_8888);
	}
}
