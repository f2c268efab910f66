/*
 * Stand-in for the emojicon library's text view, which no registry reached here serves. It shows
 * emoji through the system's own font.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Emoji always show in the system's own font here, so there is nothing to switch.
	 */
	public void setUseSystemDefault(boolean useSystemDefault) {
	}
}
