/*
 * Stand-in for the emojicon library's edit text, which no registry reached here serves. It shows
 * emoji through the system's own font.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Emoji always show in the system's own font here, so there is nothing to switch.
	 */
	public void setUseSystemDefault(boolean useSystemDefault) {
	}
}
