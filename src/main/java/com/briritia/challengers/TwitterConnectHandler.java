/*
 * Handles the server update that saves the new Twitter token. Success starts loading Twitter
 * friends, closes the progress and makes the button send a tweet invite. Failure closes the
 * progress and shows the error in a toast.
 */
package com.briritia.challengers;

import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.model.User;

class TwitterConnectHandler extends ApiCallback<User> {

	final ChallengersFragment fragment;

	TwitterConnectHandler(ChallengersFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void onTwitterConnected(User result) {
		// update Twitter placeholder
		fragment.showTwitterLoading();
		fragment.progressDialog.dismissAllowingStateLoss();
		View btnTwitter = fragment.getView().findViewById(R.id.img_twitter);
		// The connect listener is replaced, so later taps send an invite instead of signing in
		// again.
		btnTwitter.setOnClickListener(null);
		btnTwitter.setOnClickListener(fragment.twitterInviteListener);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.progressDialog.dismissAllowingStateLoss();
		Toast.makeText(fragment.getActivity(), error.getMessage(),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(User user) {
		onTwitterConnected(user);
	}
}
