/*
 * Stand-in for the emojicon library's emoji grid, which no registry reached here serves; the grid
 * itself is part of EmojiconsFragment here, and only its listener is used.
 */
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public final class EmojiconGridFragment {

	private EmojiconGridFragment() {
	}

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
