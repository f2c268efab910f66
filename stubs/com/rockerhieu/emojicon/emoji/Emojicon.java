/*
 * Stand-in for the emojicon library's Emojicon, which no registry reached here serves: one emoji
 * and its text.
 */
package com.rockerhieu.emojicon.emoji;

public final class Emojicon {

	private final String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public String getEmoji() {
		return emoji;
	}
}
