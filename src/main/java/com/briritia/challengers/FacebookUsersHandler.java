/*
 * Fills the Facebook friends list from the server's match of the user's Facebook friend ids. A
 * non-empty result replaces the list and sizes it to fit every row. An empty one hides the list
 * and turns the Facebook button into an invite. Errors are only logged, leaving the loader as it
 * was.
 */
package com.briritia.challengers;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.android.volley.VolleyError;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.model.User;
import com.briritia.util.DisplayUtil;

import java.util.List;

class FacebookUsersHandler extends ApiCallback<List<User>> {

	final ChallengersFragment fragment;

	FacebookUsersHandler(ChallengersFragment fragment) {
		this.fragment = fragment;
	}

	public void showFacebookUsers(List<User> users) {
		// hide loading
		fragment.getView().findViewById(R.id.ll_loading_facebook)
				.setVisibility(View.GONE);
		fragment.facebookUsers.clear();
		if (users.size() > 0) {
			fragment.facebookUsers.addAll(users);
			// update height
			LayoutParams layoutParams = fragment.facebookList
					.getLayoutParams();
			// Sized to show all rows without scrolling at 82 dp per row, so 3 friends give 246 dp.
			layoutParams.height = fragment.facebookUsers.size()
					* DisplayUtil.dpToPx(82, fragment.getActivity());
			fragment.facebookList.setLayoutParams(layoutParams);
			fragment.getView().findViewById(R.id.list_facebook)
					.setVisibility(View.VISIBLE);
		} else {
			fragment.getView().findViewById(R.id.list_facebook)
					.setVisibility(View.GONE);
			fragment.getView().findViewById(R.id.img_facebook)
					.setVisibility(View.VISIBLE);
			// With no matching friends, tapping the button now posts an invite instead of logging
			// in.
			fragment.getView().findViewById(R.id.img_facebook)
					.setOnClickListener(fragment.facebookInviteListener);
		}
		fragment.facebookAdapter.notifyDataSetChanged();

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d("playcircle", "facebookHandler " + error.getMessage());
	}

	@Override
	public void onResponse(List<User> users) {
		showFacebookUsers(users);
	}
}
