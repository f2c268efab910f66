package com.melneria.photo.background.text.editor;

/**
 * A 2-D point or vector of BrushView's move/scale mode.
 */
public final class TouchPoint {

	private float x;

	private float y;

	public TouchPoint() {
	}

	public TouchPoint(float x, float y) {
		set(x, y);
	}

	public final TouchPoint set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	/**
	 * Changes this point and returns it, so calls can be chained.
	 */
	public final TouchPoint add(TouchPoint other) {
		return set(x + other.x, y + other.y);
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	public final float getLength() {
		return (float) Math.hypot(x, y);
	}

	/**
	 * The angle in radians, from -PI to PI, that turns a onto b.
	 */
	public static float angleBetween(TouchPoint a, TouchPoint b) {
		// atan2 of the cross and dot products gives the signed turn. For example, (1, 0) onto (0,
		// 1) gives PI/2, and the reverse gives -PI/2.
		return (float) Math.atan2(a.x * b.y - a.y * b.x, a.x * b.x + a.y * b.y);
	}
}
