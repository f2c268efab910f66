package com.lanvitec.filter.core;

import com.lanvitec.filter.core.util.ColorUtils;

/**
 * A filter which maps the input rgb to the output rgb through a LUT.
 * Any cumulative color filter can be implemented by deriving from this class
 * and implementing the curve() method.
 */
public abstract class TableFilter extends PixelFilter {

	protected boolean tablesBuilt = false;
	protected int[] redTable, greenTable, blueTable;

	public TableFilter() {
		lutReady = true;
	}

	/**
	 * Maps a normalized red, green or blue value.
	 * Typically, some non-linear function such as log(), pow(), sin() or tan() is computed and returned.
	 * @param f the input red, green or blue value from 0 to 1
	 * @return the output value from 0 - 1
	 */
	protected float curve(float f) {
		return 0;
	}
	
	@Override
	final public int mapValue(int rgb) {
		// Alpha is kept as it is, and only r, g and b go through the tables, which are indexed 0
		// to 255.
		int a = rgb & 0xff000000;
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		r = redTable[r];
		g = greenTable[g];
		b = blueTable[b];
		return a  | (r << 16) | (g << 8) | b;
	}

	@Override
	final public int[] filterPixels(int[] inPixels, int width, int height) {
		// The tables must exist before mapValue runs, because super.filterPixels calls mapValue
		// for every pixel.
		if ( !tablesBuilt ) {
			tablesBuilt = true;
			// All 256 entries are built once, on the first call; later calls reuse the tables even
			// if curve() would now return something else.
			int[] table = new int[256];
			for(int i=0; i<256; i++) {
                    // Example: i = 128 gives f of about 0.502, and the curve result times 255 is
                    // clamped into an int entry. The default curve maps every input to 0.
                    table[i] = ColorUtils.clamp((int)(curve(i / 255f) * 255));
			}
			// All three channels share one array, so writing to one table changes the other two.
			redTable = greenTable = blueTable = table;
		}
		return super.filterPixels(inPixels, width, height);
	}

}
