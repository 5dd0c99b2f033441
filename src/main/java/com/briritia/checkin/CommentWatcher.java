/*
 * Keeps the fragment's remaining-characters label current. Only afterTextChanged acts; the other
 * two callbacks do nothing.
 */
package com.briritia.checkin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows how many characters the comment may still take.
 */
class CommentWatcher implements TextWatcher {

	final CheckInFragment fragment;

	CommentWatcher(CheckInFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A maxCommentLength of 140 with 12 characters typed shows 128; past the limit the number
		// goes negative.
		fragment.charCountView.setText((fragment.maxCommentLength - s.length()) + "");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
