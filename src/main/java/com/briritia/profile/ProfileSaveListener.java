/*
 * Handles the reply to updateUser or signUp from ProfileEditFragment. A signup reply goes to
 * onSignedUp. An edit reply goes to onProfileSaved, unless an "avatar" argument is present: then
 * the user is saved on the host and an avatar upload is chained, which finishes in
 * AvatarUploadListener.
 */
package com.briritia.profile;

import android.support.v4.app.FragmentTransaction;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.briritia.BririTiaApplication;
import com.briritia.api.ApiCallback;
import com.briritia.api.request.Request.FileParam;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.model.User;

class ProfileSaveListener extends ApiCallback<User> {
	
	final ProfileEditFragment fragment;
	
	ProfileSaveListener(ProfileEditFragment fragment){
		this.fragment = fragment;
	}

	public void onProfileSaved(User response) {
		if (fragment.editMode) {
			if(fragment.getArguments().containsKey("avatar")){
				fragment.getHostActivity().saveUser(response);
				// The upload name is a rounded random number from 0 to 100000 plus .jpg; a draw of
				// 0.123456 gives 12345.6, which rounds to 12346.jpg.
				BririTiaApplication.getApiClient().uploadAvatar(
						new FileParam(fragment.getArguments().getString("avatar"), String.format("%d.jpg", Math.round(Math.random() * 100000.0)), "image/jpeg"), 
						fragment.avatarCallback, 
						fragment);	
			} else {
				fragment.hideProgress();
				fragment.listener.onProfileSaved(response);
			}
		} else {
			fragment.hideProgress();
			// The password in the signup reply is replaced with the one from the original
			// arguments before the reply is passed on.
			response.password = fragment.originalUser.password;
			fragment.listener.onSignedUp(response);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Status 422 shows the "Email has already been taken" alert; other errors go to Crittercism.logHandledException.
		fragment.hideProgress();
		if (error instanceof ServerError && ((ServerError) error).networkResponse.statusCode == 422) {
			AlertDialogFragment dialogFragment = AlertDialogFragment.newInstanceForTitle("Email has already been taken");
			FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("null");
			dialogFragment.show(ft, "dialog");
		} else {
			com.crittercism.app.Crittercism.logHandledException(error);
		}
	}

	@Override
	public void onResponse(User response) {
		onProfileSaved(response);
	}

}
