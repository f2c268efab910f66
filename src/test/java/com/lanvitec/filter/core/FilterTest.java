/*
 * Runs PixelFilter and TableFilter over three fixed ARGB pixels laid out as a 3x1 image. Each test
 * goes through run(), so each one also checks that filterPixels returns a new array and leaves its
 * input unchanged.
 */
package com.lanvitec.filter.core;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FilterTest {

	/**
	 * Pixels are half-alpha black, an opaque mid colour and quarter-alpha white, so both clamping
	 * ends and alpha keeping show.
	 */
	private static final int[] PIXELS = { 0x80000000, 0xFF336699, 0x40FFFFFF };

	private static int[] run(PixelFilter filter) {
		int[] in = PIXELS.clone();
		int[] out = filter.filterPixels(in, 3, 1);
		assertArrayEquals(PIXELS, in);
		return out;
	}

	@Test
	public void tableFilterMapsChannelsThroughItsCurveKeepsAlphaAndClamps() {
		int[] doubled = run(new TableFilter() {
			@Override
			protected float curve(float f) {
				return f * 2;
			}
		});
		// 0x33 becomes 0x66 and 0x66 becomes 0xCC, while 0x99 (153) doubles to 306 and clamps to
		// 0xFF; alpha is untouched.
		assertArrayEquals(new int[] { 0x80000000, 0xFF66CCFF, 0x40FFFFFF }, doubled);

		int[] darkened = run(new TableFilter() {
			@Override
			protected float curve(float f) {
				return f - 0.5f;
			}
		});
		// 0x99 is 0.6, and less 0.5 leaves 0.1, which ends at 0x19; 0x33 and 0x66 fall below zero
		// and clamp to 0; white gives 0x7F.
		assertArrayEquals(new int[] { 0x80000000, 0xFF000019, 0x407F7F7F }, darkened);

		// A TableFilter left with its default curve sends every colour channel to zero but keeps
		// alpha.
		assertArrayEquals(new int[] { 0x80000000, 0xFF000000, 0x40000000 },
				run(new TableFilter() {
				}));
	}

	@Test
	public void pixelFilterWritesANewArrayAndLeavesItsInputAlone() {
		int[] inverted = run(new PixelFilter() {
			@Override
			public int mapValue(int rgb) {
				return rgb ^ 0x00FFFFFF;
			}
		});
		assertArrayEquals(new int[] { 0x80FFFFFF, 0xFFCC9966, 0x40000000 }, inverted);
	}
}
