/*
 * Ends the login that LoginCallback began. On success it copies the fetched push_token into the
 * fragment's stored user and hands that user to the host activity to save and refresh. On failure
 * it removes the loader, logs the error as handled and shows the error's message in an alert
 * dialog.
 */
package com.briritia.login;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.model.User;

/**
 * Second login step: receives the account fetched by LoginCallback.
 */
class AccountCallback extends ApiCallback<User> {
	final LoginFragment fragment;

	AccountCallback(LoginFragment fragment) {
		this.fragment = fragment;
	}

	public void handleUser(User account) {
		// Only push_token is taken from the fetched user. The user stored by LoginCallback,
		// including its password, is otherwise kept.
		fragment.user.push_token = account.push_token;
		fragment.getHostActivity().saveUserAndRefresh(fragment.user);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// something went wrong, remove the loader and notify user
		fragment.removeLoader();
		com.crittercism.app.Crittercism.logHandledException(error);
		AlertDialogFragment.newInstanceForTitle(error.getMessage()).show(
				fragment.getFragmentManager(), "dialog");

	}

	@Override
	public void onResponse(User response) {
		handleUser(response);
	}
}
