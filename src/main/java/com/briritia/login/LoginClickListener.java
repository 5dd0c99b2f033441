/*
 * Routes the two buttons on the login screen. Each press first sends a tracker event, then either
 * opens the profile overlay for a new account or runs the fragment's login check.
 */
package com.briritia.login;

import android.view.View;

import com.briritia.R;

class LoginClickListener implements View.OnClickListener {
	final LoginFragment fragment;

	LoginClickListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new_account:
			fragment.getHostActivity()
					.getTracker()
					.sendEvent("ui_action", "button_press", "create_account",
							null);
			fragment.getHostActivity().showEditProfileOverlay();
			break;
		case R.id.btn_login:
			fragment.getHostActivity().getTracker()
					.sendEvent("ui_action", "button_press", "login", null);
			fragment.attemptLogin();
			break;
		}
	}
}
