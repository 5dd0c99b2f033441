/*
 * Forwards a Facebook "me" request's user and response to the fragment's onMeRequestCompleted.
 */
package com.briritia.fragments;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

class MeRequestCallback implements Request.GraphUserCallback {
	final FacebookLoginFragment fragment;
	
	MeRequestCallback(FacebookLoginFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCompleted(GraphUser user, Response response) {
		fragment.onMeRequestCompleted(user, response);
	}
}
