/*
 * Shows the login form and starts the login. attemptLogin requires a trimmed email that matches
 * the platform email pattern and a trimmed password of at least 6 characters, and shows an alert
 * otherwise. A valid pair becomes the API client's credentials and the current user is requested;
 * LoginCallback then stores the user and asks for the account, which accountCallback receives.
 */
package com.briritia.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.fragments.BririTiaFragment;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.b.dialogs.LoaderDialogFragment;
import com.briritia.model.User;

public class LoginFragment extends BririTiaFragment implements
		TextView.OnEditorActionListener {
	
	/**
	 * Set by LoginCallback when login succeeds, together with the password read from the form,
	 * before the account request.
	 */
	User user;
	View.OnClickListener clickListener = new LoginClickListener(this);
	ApiCallback<User> accountCallback = new AccountCallback(this);
	private ApiCallback<User> loginCallback = new LoginCallback(
			this);

	/**
	 * Removes the loader that attemptLogin shows, when a login step fails.
	 */
	void removeLoader() {
		// The transaction is committed only when a fragment tagged "dialog" is found, so calling
		// this with no loader shown does nothing.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(
				"dialog");
		if (prev != null) {
			transaction.remove(prev);
			transaction.commit();
		}
	}

	protected void attemptLogin() {
		EditText emailEdit = (EditText) this.getView().findViewById(
				R.id.et_email);
		String email = emailEdit.getText().toString().trim();
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			// The trimmed text is written back to the field, and focus moves there for correction.
			emailEdit.setText(email);
			emailEdit.requestFocus();
			AlertDialogFragment.newInstanceForTitleRes(R.string.error_email)
					.show(getFragmentManager(), "dialog");
		} else {
			String password = ((EditText) this.getView().findViewById(
					R.id.et_password)).getText().toString().trim();
			// Length is measured after trimming, so "  abc12  " counts as 5 and is refused.
			if (password.length() < 6) {
				AlertDialogFragment.newInstanceForTitleRes(
						R.string.error_password).show(getFragmentManager(),
						"dialog");
			} else {
				// The loader uses the tag "dialog", which removeLoader looks up when a login step
				// fails.
				LoaderDialogFragment.newInstance().show(getFragmentManager(),
						"dialog");
				// The credentials are stored on the shared API client before the current user is
				// requested, and the answer goes to loginCallback.
				BririTiaApplication.getApiClient().setCredentials(email, password);
				BririTiaApplication.getApiClient().getCurrentUser(loginCallback,
						this);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_login, container,
				false);

		((TextView) rootView.findViewById(R.id.login_already))
				.setText(Html.fromHtml(getActivity().getResources().getString(
						R.string.already_playing)));
		((TextView) rootView.findViewById(R.id.tv_wanna)).setText(Html
				.fromHtml(getActivity().getResources().getString(
						R.string.wanna_play)));
		((TextView) rootView.findViewById(R.id.tv_quote)).setText(Html
				.fromHtml(getActivity().getResources().getStringArray(
						R.array.game_quotes)[0]));

		rootView.findViewById(R.id.btn_new_account).setOnClickListener(clickListener);
		rootView.findViewById(R.id.btn_login).setOnClickListener(clickListener);

		return rootView;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action on the password field, whatever its actionId, sends a tracker event
		// and tries to log in, and the action is always reported as handled.
		this.getHostActivity().getTracker()
				.sendEvent("ui_action", "editor_action_press", "login", null);
		attemptLogin();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

		EditText editText = (EditText) this.getView().findViewById(
				R.id.et_password);
		// Registered in onStart, once the view exists, so the keyboard action on the password
		// field reaches onEditorAction.
		editText.setOnEditorActionListener(this);

		// ensure focus on email field
		this.getView().findViewById(R.id.et_email).requestFocus();
	}
}
