/*
 * Callback for the avatar upload that ProfileSaveListener starts after an edit is saved. On
 * success it stores the returned avatar file name on the fragment's user and reports that user to
 * the fragment's listener; on error it logs the error and only ends the progress.
 */
package com.briritia.profile;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.model.User;

class AvatarUploadListener extends ApiCallback<User>{
	
	final ProfileEditFragment fragment;
	
	AvatarUploadListener(ProfileEditFragment fragment){
		this.fragment = fragment;
	}
	
	public void onAvatarUploaded(User response) {
		fragment.hideProgress();
		fragment.loadingDialog = null;
		fragment.user.avatar_file_name = response.avatar_file_name;
		fragment.listener.onProfileSaved(fragment.user);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		com.crittercism.app.Crittercism.logHandledException(error);
		fragment.hideProgress();
		fragment.loadingDialog = null;
	}

	@Override
	public void onResponse(User response) {
		onAvatarUploaded(response);
	}

}
