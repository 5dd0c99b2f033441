package com.briritia.login;

import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.model.User;

/**
 * First login step: stores the returned user, then fetches the account, which
 * AccountCallback receives.
 */
class LoginCallback extends ApiCallback<User> {
	final LoginFragment fragment;

	LoginCallback(LoginFragment fragment) {
		this.fragment = fragment;
	}

	public void handleLoginUser(User user) {
		fragment.user = user;

		// keep the password and get the account details for this user id
		fragment.user.password = ((EditText) fragment.getView()
				.findViewById(R.id.et_password)).getText().toString();

		// The account fetch uses the id from the login response.
		BririTiaApplication.getApiClient().getUser(
				fragment.user.id, fragment.accountCallback,
				this);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// remove the loading dialog fragment
		fragment.removeLoader();
		if (error instanceof AuthFailureError) {
			AlertDialogFragment.newInstanceForTitle(
					fragment.getString(R.string.login_error_message)).show(
					fragment.getFragmentManager(), "dialog");
		} else {
			// Other errors are also passed on for reporting.
			com.crittercism.app.Crittercism.logHandledException(error);
			AlertDialogFragment.newInstanceForTitle(
					fragment.getString(R.string.error_connection)).show(
					fragment.getFragmentManager(), "dialog");
		}
	}

	@Override
	public void onResponse(User response) {
		handleLoginUser(response);
	}
}
