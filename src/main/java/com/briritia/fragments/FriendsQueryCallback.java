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
		// A failed query has no graph object; it, like a "data" that is missing or not an array,
		// gives null.
		fragment.onFriendsLoaded(response.getGraphObject() == null ? null
			: response.getGraphObject().getInnerJSONObject().optJSONArray("data"));
	}
}
