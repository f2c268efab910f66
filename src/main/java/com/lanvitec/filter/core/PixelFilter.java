package com.lanvitec.filter.core;

/**
 * Base class for filter operations that operate on individual pixels.
 */
public abstract class PixelFilter {

	/**
	 * Set by subclasses that map colors through a lookup table.
	 */
	protected boolean lutReady = false;

	/**
	 * Rows are processed through one reused row buffer, and the result always goes to a new array,
	 * so inPixels is never changed. inPixels must hold at least width*height ints in row-major
	 * order.
	 */
	public int[] filterPixels(int[] inPixels, int width, int height) {
		this.width = width;
		this.height = height;
		int[] inRow = new int[this.width];
		// Sized from width*height with no overflow check; for example a 1000x800 image gives
		// 800000 ints.
		int[] outPixels = new int[this.width * this.height];
		for(int y = 0; y < this.height; y++) {
			// copy the row out, map each pixel, then store it in the output
			int index = this.width * y;
			for(int x = 0; x < this.width; x++)
				inRow[x] = inPixels[index + x];
			for(int x = 0; x < this.width; x++)
				inRow[x] = mapValue(inRow[x]);
			for(int x = 0; x < this.width; x++)
				outPixels[index + x] = inRow[x];
		}
		return outPixels;
	}

	/**
	 * Subclasses should override this to return a new color for the source color rgb.
	 */
	public abstract int mapValue(int rgb);

	private int width; // Defines the image width
    private int height; //Defines the image height

}
