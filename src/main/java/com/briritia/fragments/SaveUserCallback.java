/*
 * Handles the app API's reply to a user update: on success it stores the returned Facebook token,
 * id and expiry in the preferences, hides the loader and calls onLoginSucceeded; on error it only
 * hides the loader.
 */
package com.briritia.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.model.User;

class SaveUserCallback extends ApiCallback<User> {
	final FacebookLoginFragment fragment;
	
	SaveUserCallback(FacebookLoginFragment fragment){
		this.fragment = fragment;
	}
	
	public void onUserSaved(User updated) {
		SharedPreferences.Editor editor = fragment.getActivity().getSharedPreferences(
				fragment.getResources().getString(R.string.preferences), Context.MODE_PRIVATE).edit();
		editor.putString("facebook_token", updated.facebook_token);
		editor.putLong("facebook_id", updated.facebook_id);
		editor.putString("fb_exp_date", updated.fb_exp_date);
		// commit writes synchronously, so onLoginSucceeded already sees the stored values.
		editor.commit();
		fragment.hideProgress();
		fragment.onLoginSucceeded();
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.hideProgress();
	}

	@Override
	public void onResponse(User response) {
		onUserSaved(response);
	}
}
