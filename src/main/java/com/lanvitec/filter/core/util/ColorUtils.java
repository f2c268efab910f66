package com.lanvitec.filter.core.util;

/**
 * Colour helpers shared by the filters.
 */
public final class ColorUtils {

	/**
	 * Clamps a channel value into 0 to 255.
	 */
	public static int clamp(int c) {
		// A curve or sum that leaves 0 to 255 is pinned to the nearer end.
		if (c < 0)
			return 0;
		if (c > 255)
			return 255;
		return c;
	}
}
