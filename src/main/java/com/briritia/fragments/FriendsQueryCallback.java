package com.briritia.fragments;

import com.facebook.Request;
import com.facebook.Response;

class FriendsQueryCallback implements Request.Callback {
	final FacebookLoginFragment fragment;
	
	FriendsQueryCallback(FacebookLoginFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCompleted(Response response) {
		// optJSONArray yields null when "data" is missing or is not an array.
		fragment.onFriendsLoaded(
			response.getGraphObject().getInnerJSONObject().optJSONArray("data"));
	}
}
