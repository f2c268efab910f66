package com.melneria.photo.background.text.editor;

import android.view.MotionEvent;

/**
 * Keeps the current and the previous positions of the pointers of a touch gesture.
 */
public final class PointerTracker {

	/**
	 * Both arrays are empty until the first update, so the delta and span getters throw until
	 * then.
	 */
	private TouchPoint[] current = new TouchPoint[0];

	private TouchPoint[] previous = new TouchPoint[0];

	/**
	 * Call this once per event, before any getter reads the points for that event.
	 */
	public final void update(MotionEvent event) {
		int count = event.getPointerCount();
		TouchPoint[] points = new TouchPoint[count];
		for (int i = 0; i < count; i++) {
			points[i] = new TouchPoint(event.getX(i), event.getY(i));
		}
		// When a pointer goes down or up, the previous positions start again from the current
		// ones, so nothing jumps.
		boolean moved = event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& count == current.length;
		previous = moved ? current : points;
		current = points;
	}

	public final int getTouchCount() {
		return current.length;
	}

	public final TouchPoint getCurrentPoint(int index) {
		return current[index];
	}

	public final TouchPoint getPreviousPoint(int index) {
		return previous[index];
	}

	/**
	 * Pointer 0 now, less pointer 0 before.
	 */
	public final TouchPoint getMoveDelta() {
		// After a down, an up or a change in pointer count, this is (0, 0), because previous is
		// the same as current.
		return difference(current[0], previous[0]);
	}

	/**
	 * Pointer 1 less pointer 0, now.
	 */
	public final TouchPoint getCurrentSpan() {
		// Needs at least two current pointers. Check getTouchCount first.
		return difference(current[1], current[0]);
	}

	/**
	 * Pointer 1 less pointer 0, before.
	 */
	public final TouchPoint getPreviousSpan() {
		return difference(previous[1], previous[0]);
	}

	private static TouchPoint difference(TouchPoint a, TouchPoint b) {
		return new TouchPoint(a.getX() - b.getX(), a.getY() - b.getY());
	}
}
