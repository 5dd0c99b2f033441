/*
 * Switches the action bar into and out of user search. Expanding wires the search field to the
 * fragment's suggestions adapter and suggestion listener, clears old text, hides the check-in and
 * profile items, and opens the keyboard. Collapsing empties the suggestions, unhooks the listener,
 * restores the items and hides the keyboard. Both return true so the expand or collapse goes
 * ahead.
 */
package com.briritia.challengers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.briritia.R;

class SearchActionListener implements MenuItemCompat.OnActionExpandListener {

	final ChallengersFragment fragment;

	SearchActionListener(ChallengersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		fragment.getHostActivity().getTracker()
				.sendEvent("ui_action", "actionbar_button_press", "search_user", null);
		AutoCompleteTextView search = (AutoCompleteTextView) MenuItemCompat
				.getActionView(item).findViewById(
						R.id.tv_search);
		search.setOnItemClickListener(fragment.suggestionClickListener);
		search.setText("");
		// The adapter is read at each expansion, so the field always gets the instance made in the
		// latest onStart.
		search.setAdapter(fragment.suggestionsAdapter);
		// toggle menu
		fragment.checkinItem.setVisible(false);
		fragment.profileItem.setVisible(false);
		// open keyboard
		// The 100 ms delay gives the expanding action view time to attach before it takes focus
		// and the keyboard.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				search.requestFocus();
				InputMethodManager mgr = (InputMethodManager) fragment
						.getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Restarting input binds the keyboard to the newly focused field before it is
				// asked to show.
				mgr.restartInput(search);					
				mgr.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		fragment.getHostActivity()
				.getTracker()
				.sendEvent("ui_action", "actionbar_collapse", "search_user",
						null);
		AutoCompleteTextView search = (AutoCompleteTextView) MenuItemCompat
				.getActionView(item).findViewById(
						R.id.tv_search);
		// Emptying the adapter means the next expansion starts with no stale results.
		fragment.suggestionsAdapter.clear();
		search.setOnItemClickListener(null);
		// toggle menu
		fragment.checkinItem.setVisible(true);
		fragment.profileItem.setVisible(true);
		InputMethodManager imm = (InputMethodManager) fragment.getActivity()
				.getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		return true;
	}

}
