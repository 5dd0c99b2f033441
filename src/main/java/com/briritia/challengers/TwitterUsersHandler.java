/*
 * Fills the Twitter friends list from the server response to findTwitterFriends. Users replace the
 * list, which is then sized to 82 dp per row and shown. An empty result or an error hides the list
 * and brings back the Twitter button, and an error is also logged.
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

class TwitterUsersHandler extends ApiCallback<List<User>> {

	final ChallengersFragment fragment;

	TwitterUsersHandler(ChallengersFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void showTwitterUsers(List<User> users) {
		// hide loading
		fragment.getView().findViewById(R.id.ll_loading_twitter)
				.setVisibility(View.GONE);
		fragment.twitterUsers.clear();
		if (users.size() > 0) {
			fragment.twitterUsers.addAll(users);
			// update height
			LayoutParams layoutParams = fragment.twitterList.getLayoutParams();
			// Sized so every row shows without scrolling: 4 friends make the list 328 dp tall.
			layoutParams.height = fragment.twitterUsers.size()
					* DisplayUtil.dpToPx(82, fragment.getActivity());
			fragment.twitterList.setLayoutParams(layoutParams);
			fragment.twitterList.setVisibility(View.VISIBLE);
			fragment.twitterList.invalidate();
		} else {
			fragment.getView().findViewById(R.id.list_twitter)
					.setVisibility(View.GONE);
			// The button keeps whichever listener was set last, which after a connect is the tweet
			// invite.
			fragment.getView().findViewById(R.id.img_twitter)
					.setVisibility(View.VISIBLE);
		}
		fragment.twitterAdapter.notifyDataSetChanged();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// hide loading
		fragment.getView().findViewById(R.id.ll_loading_twitter)
				.setVisibility(View.GONE);
		fragment.getView().findViewById(R.id.list_twitter)
				.setVisibility(View.GONE);
		fragment.getView().findViewById(R.id.img_twitter)
				.setVisibility(View.VISIBLE);
		Log.d("playcircle", "twitterHandler " + error.getMessage());
	}

	@Override
	public void onResponse(List<User> users) {
		showTwitterUsers(users);
	}
}
