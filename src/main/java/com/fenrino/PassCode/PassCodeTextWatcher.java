/*
 * Forwards each finished edit of one EditText to a listener, passing that EditText, its whole text
 * and the tag "afterTextChanged"; the other two callbacks do nothing.
 */
package com.fenrino.PassCode;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PassCodeTextWatcher implements TextWatcher{

	private final PassCodeTextWatcherListener mListener;
	private final EditText mEditText;

	public interface PassCodeTextWatcherListener {
		public void onTextChanged(EditText editText, String text, String from);
	}

	public PassCodeTextWatcher(EditText editText,
			PassCodeTextWatcherListener listener) {
		mEditText = editText;
		mListener = listener;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// s.toString() yields the field's full current text, not just the changed part.
		mListener.onTextChanged(mEditText, s.toString(), "afterTextChanged");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
