/*
 * Edits an existing profile or finishes a signup, depending on the "edit" argument. onCreateView
 * decodes the "user" argument into a working copy and fills the form. onClick links and unlinks
 * Facebook and Twitter, and its continue button copies the form into that copy and sends it
 * through updateUser or signUp. Twitter results arrive in onComplete and Facebook ones in
 * onSessionStateChanged and onMeRequestCompleted, and both write token fields on the same user.
 * ProfileSaveListener and AvatarUploadListener read this fragment's package-level fields directly.
 */
package com.briritia.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.briritia.DeepLinkable;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.api.BririTiaApiClient;
import com.briritia.callbacks.UserListener;
import com.briritia.fragments.FacebookLoginFragment;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.b.dialogs.LoaderDialogFragment;
import com.briritia.model.User;
import com.briritia.twitter.AuthCallback;
import com.briritia.twitter.Dismissable;

import java.text.SimpleDateFormat;

public class ProfileEditFragment extends FacebookLoginFragment implements View.OnClickListener, AuthCallback, Dismissable {

	/**
	 * Both listener classes clear this after calling hideProgress.
	 */
	protected LoaderDialogFragment loadingDialog;
	boolean 		editMode;
	/**
	 * Working copy that the form, the social callbacks and the save request all change;
	 * onCreateView decodes it only while it is null, so edits survive a recreated view.
	 */
	User 			user;
	/**
	 * A second decode of the same JSON that is left untouched; ProfileSaveListener copies its
	 * password onto the signup response.
	 */
	User 			originalUser;
	/**
	 * Set from the host activity in onAttach and cleared in onDetach; the save and upload
	 * listeners report their results to it.
	 */
	UserListener 	listener;

	ApiCallback<User> avatarCallback = new AvatarUploadListener(this);
	ApiCallback<User> saveCallback = new ProfileSaveListener(this);

	/**
	 * Receives the Twitter auth result. An "error" key shows its text in an alert; otherwise the
	 * token and the numeric user id are stored, the id as a string. Progress is hidden on both
	 * paths, matching the showProgress before each setup call.
	 */
	@Override
	public void onComplete(final Bundle returnValue) {
		
		if (returnValue.containsKey("error")) {
			AlertDialogFragment dialogFragment = AlertDialogFragment
					.newInstanceForTitle(returnValue.getString("error"));
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("null");
			dialogFragment.show(ft, "dialog");
		} else {
			user.twitter_token = returnValue.getString("response");
			user.twitter_id = Long.toString(returnValue.getLong("user_id"));
			((TextView) getView().findViewById(R.id.tv_twitter_status)).setText(Html.fromHtml(getResources().getString(
					R.string.disconnect)));
		}
		hideProgress();
	}

	/**
	 * The active session is read before the superclass call. The expiry is written as date, 'T',
	 * time and a numeric zone offset such as +0000, and Long.parseLong throws if the Graph id is
	 * not numeric.
	 */
	@Override
	protected void onMeRequestCompleted(GraphUser user, Response response) {
        final Session session = Session.getActiveSession();
		super.onMeRequestCompleted(user, response);		
		hideProgress();
		if(user != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			this.user.facebook_token = session.getAccessToken();
			this.user.facebook_id = Long.parseLong(user.getId());
			this.user.fb_exp_date = sdf.format(session.getExpirationDate());
			((TextView) getView().findViewById(R.id.tv_facebook_status)).setText(Html.fromHtml(getResources().getString(R.string.disconnect)));
		}
	}
	
	@Override
	protected void onSessionStateChanged() {
		// An open session starts the Graph request whose result reaches onMeRequestCompleted,
		// which hides this progress; a closed session clears all three Facebook fields together.
		if(Session.getActiveSession().isOpened()){
			showProgress();
			fetchMeInfo();
		}else{
			this.user.facebook_token = "";
			this.user.facebook_id = null;
			this.user.fb_exp_date = "";
			if(isResumed()){
				((TextView) getView().findViewById(R.id.tv_facebook_status)).setText(Html.fromHtml(getResources().getString(R.string.connect)));
			}
		}
		super.onSessionStateChanged();
	}
	
	@Override
	public void dismiss() {
		hideProgress();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (UserListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement UserListener");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_facebook:
			// Toggles Facebook. The fields themselves change later, in onMeRequestCompleted and
			// onSessionStateChanged.
			if (!isSessionOpen()) {
				getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_edit_connect_facebook", null);
				openSession(Session.getActiveSession());
			}else{
				getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_edit_disconnect_facebook", null);
				closeSession(Session.getActiveSession());
			}
			break;
		case R.id.ll_twitter:
			// A null or empty token means not linked, so setup starts the auth flow with the
			// activity's deep link and reports to onComplete. Unlinking only clears the token
			// here; twitter_id is reset when continue normalises the fields.
			if (user.twitter_token == null || user.twitter_token.length() == 0) {
				getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_edit_connect_twitter", null);
				showProgress();
				BririTiaApiClient.setup(getActivity(), 
						((DeepLinkable)getActivity()).getDeepLink(),
						this);
			} else {
				getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_edit_disconnect_twitter", null);
				user.twitter_token = null;
				((TextView) getView().findViewById(R.id.tv_twitter_status)).setText(Html.fromHtml(getResources().getString(
						R.string.connect)));
			}
			break;
		case R.id.btn_cancel:
			// During signup, cancelling drops any Facebook link made on this screen and closes the
			// session; in edit mode the session and fields are kept.
			if (!editMode) {
				user.facebook_id = null;
				user.facebook_token = "";
				user.fb_exp_date = "";
				if (isSessionOpen()) {
					closeSession(Session.getActiveSession());
				}
			}
			getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_edit_cancel2", null);
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.btn_continue:
			user.psn = ((EditText) getView().findViewById(R.id.et_psn)).getText()
					.toString().trim();
			user.xbox = ((EditText) getView().findViewById(R.id.et_xbox)).getText()
					.toString().trim();
			user.origin = ((EditText) getView().findViewById(R.id.et_origin)).getText()
					.toString().trim();
			user.steam = ((EditText) getView().findViewById(R.id.et_steam)).getText()
					.toString().trim();
			user.gamecenter = ((EditText) getView().findViewById(R.id.et_gamecenter)).getText()
					.toString().trim();
			// wii is always sent empty, whatever the user held.
			user.wii = "";

			// Unlinked networks are normalised before sending: a missing Facebook token gives a
			// null id with empty token and expiry, and a missing Twitter token gives an empty id
			// and token.
			if (user.facebook_token == null || user.facebook_token.length() == 0) {
				user.facebook_id = null;
				user.facebook_token = "";
				user.fb_exp_date = "";
			}

			if (user.twitter_token == null || user.twitter_token.length() == 0) {
				user.twitter_id = "";
				user.twitter_token = "";
			}

			showProgress();
			// Edit mode updates by id. Signup first takes an optional "avatar" argument as the
			// file name; in edit mode the avatar is instead uploaded by ProfileSaveListener after
			// the update succeeds.
			if (editMode) {
				BririTiaApplication.getApiClient().updateUser(user.id, user, saveCallback, this);

			} else {
				if(getArguments().containsKey("avatar"))
					user.avatar_file_name =  getArguments().getString("avatar");
				
				BririTiaApplication.getApiClient().signUp(user, saveCallback, this);

			}
			getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_edit_continue2", null);
			
			break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_signup2, container, false);

		((TextView) view.findViewById(R.id.tv_social)).setText(Html.fromHtml(getResources().getString(
				R.string.signup_social)));
		((TextView) view.findViewById(R.id.tv_networks)).setText(Html.fromHtml(getResources().getString(
				R.string.signup_networks)));
		if (user == null) {
			// Decoding twice gives two independent objects, so edits to user never reach
			// originalUser.
			user = new Gson().fromJson(getArguments().getString("user"), User.class);
			originalUser = new Gson().fromJson(getArguments().getString("user"), User.class);
		}

		TextView twitter = (TextView) view.findViewById(R.id.tv_twitter_status);
		if (user.twitter_token == null || user.twitter_token.length() == 0) {
			twitter.setText(Html.fromHtml(getResources().getString(R.string.connect)));
		} else {
			twitter.setText(Html.fromHtml(getResources().getString(R.string.disconnect)));
		}

		TextView facebook = (TextView) view.findViewById(R.id.tv_facebook_status);
		if (!isSessionOpen()) {
			facebook.setText(Html.fromHtml(getResources().getString(R.string.connect)));
		}else{
			facebook.setText(Html.fromHtml(getResources().getString(R.string.disconnect)));
		}		

		editMode = getArguments().getBoolean("edit");
		// Edit mode pre-fills the five gamer tags; signup leaves them blank and relabels the
		// continue button.
		if (editMode) {
			((EditText) view.findViewById(R.id.et_psn)).setText(user.psn);
			((EditText) view.findViewById(R.id.et_xbox)).setText(user.xbox);
			((EditText) view.findViewById(R.id.et_origin)).setText(user.origin);
			((EditText) view.findViewById(R.id.et_steam)).setText(user.steam);
			((EditText) view.findViewById(R.id.et_gamecenter)).setText(user.gamecenter);
		} else {
			((Button) view.findViewById(R.id.btn_continue)).setText(getString(R.string.create));
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	/**
	 * Click handlers are removed on pause and set again on resume, so no button acts while the
	 * fragment is not resumed.
	 */
	@Override
	public void onPause() {
		((Button) getView().findViewById(R.id.btn_cancel)).setOnClickListener(null);
		((Button) getView().findViewById(R.id.btn_continue)).setOnClickListener(null);
		((LinearLayout) getView().findViewById(R.id.ll_facebook)).setOnClickListener(null);
		((LinearLayout) getView().findViewById(R.id.ll_twitter)).setOnClickListener(null);

		super.onPause();
	}

	@Override
	public void onResume() {

		((Button) getView().findViewById(R.id.btn_cancel)).setOnClickListener(this);
		((Button) getView().findViewById(R.id.btn_continue)).setOnClickListener(this);
		((LinearLayout) getView().findViewById(R.id.ll_facebook)).setOnClickListener(this);
		((LinearLayout) getView().findViewById(R.id.ll_twitter)).setOnClickListener(this);
		
		// The listener is also cast to DeepLinkable, so the host must implement both interfaces.
		// When it reports a pending deep link, its OAuth verifier is consumed to finish Twitter
		// auth, which again ends in onComplete.
		if(((DeepLinkable)listener).isDeepLinkable()){
			showProgress();
			BririTiaApiClient.setup(((DeepLinkable)listener).consumeOauthVerifier(), this);
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Drops queued requests tagged with this fragment, so no save or upload callback runs
		// after the fragment stops.
		BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
		super.onStop();
	}

}
