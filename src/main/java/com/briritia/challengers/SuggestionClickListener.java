/*
 * Opens the profile of a picked search suggestion, then collapses the search so
 * SearchActionListener clears the suggestions and restores the menu.
 */
package com.briritia.challengers;

import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.briritia.model.User;

class SuggestionClickListener implements OnItemClickListener {

	final ChallengersFragment fragment;

	SuggestionClickListener(ChallengersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The user comes from suggestionsAdapter, the adapter set on the search field; its id is
		// parsed from string form for tracking.
		User user = (User) fragment.suggestionsAdapter.getItem(position);
		fragment.getHostActivity()
				.getTracker()
				.sendEvent("ui_action", "button_press",
						"list_user_suggestions_item",
						Long.parseLong("" + user.id));
		fragment.getHostActivity().showUser(user);
		MenuItemCompat.collapseActionView(fragment.searchItem);
	}
}
