/*
 * Runs after a delay once the search menu item expands. It reaches the fragment through the
 * listener and, if that fragment still has a searchView, focuses it and asks the input method to
 * show the keyboard.
 */
package com.briritia.ui.recent;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Focuses the expanded search field and shows the keyboard for it.
 */
class SearchExpandRunnable implements Runnable {

	final SearchMenuListener listener;

	SearchExpandRunnable(SearchMenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// The search may have collapsed during the delay, and then nothing is focused.
		if (listener.fragment.searchView != null) {
			listener.fragment.searchView.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) listener.fragment.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT only asks; the input method may still keep the keyboard hidden.
			inputManager.showSoftInput(listener.fragment.searchView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

}
