/*
 * Stand-in for the emojicon library's emoji panel, which no registry reached here serves. It shows
 * a handful of emoji, in the system's own font, and a backspace key; taps go to the activity.
 */
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {

	private static final String[] EMOJI = { "\uD83D\uDE00", "\uD83D\uDE02",
			"\uD83D\uDE0D", "\uD83D\uDC4D", "\u2764\uFE0F", "\uD83C\uDF89" };

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/**
	 * The flag is stored but never read here.
	 */
	public static EmojiconsFragment newInstance(boolean useSystemDefault) {
		EmojiconsFragment fragment = new EmojiconsFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean("useSystemDefault", useSystemDefault);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout keys = new LinearLayout(getActivity());
		for (final String emoji : EMOJI) {
			Button key = new Button(getActivity());
			key.setText(emoji);
			key.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
							.onEmojiconClicked(new Emojicon(emoji));
				}
			});
			keys.addView(key, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		Button backspace = new Button(getActivity());
		backspace.setText("\u232B");
		backspace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((OnEmojiconBackspaceClickedListener) getActivity())
						.onEmojiconBackspaceClicked(v);
			}
		});
		keys.addView(backspace, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return keys;
	}

	/**
	 * Puts the emoji at the cursor, in place of a selection.
	 */
	public static void input(EditText editText, Emojicon emojicon) {
		// With no cursor the emoji goes at the front here, where the library appends it.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end),
				emojicon.getEmoji());
	}

	/**
	 * Deletes what is before the cursor, as the delete key does.
	 */
	public static void backspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_DEL));
	}
}
