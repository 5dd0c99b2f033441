/*
 * Base fragment that drives the Facebook session through a UiLifecycleHelper and one shared status
 * callback, and gives subclasses login, feed posting and a friends query. requestLogin sets
 * pendingLogin and opens the session for reading; SessionStatusCallback then asks for publish
 * permissions or calls the hooks. postToFeed posts only when both write permissions are held,
 * otherwise it sets pendingPublish and asks for them. onFacebookUserLoaded sends the Facebook
 * token to the app's API, and SaveUserCallback stores the reply. onStop detaches the callback and
 * cancels the outstanding work.
 */
package com.briritia.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.b.dialogs.LoaderDialogFragment;
import com.briritia.model.User;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

/**
 * Base for Facebook login and publishing. Subclasses override the empty hooks onSessionStateChanged,
 * onLoginSucceeded, onPublishPermissionGranted and onFriendsLoaded.
 */
public class FacebookLoginFragment extends BririTiaFragment {
	/**
	 * Both must be granted for hasPublishPermissions to hold; the same list is asked for in
	 * requestPublishPermissions.
	 */
	private static final List<String> writePermissions
		= Arrays.asList("publish_stream", "publish_actions");
	/**
	 * Used by openSession, the UiLifecycleHelper and onStop, so all session events reach one
	 * SessionStatusCallback.
	 */
	protected Session.StatusCallback sessionCallback = new SessionStatusCallback(this);
	private boolean pendingPublishReauthorization = false;
	UiLifecycleHelper lifecycleHelper;
	/**
	 * Set by requestLogin and postToFeed; SessionStatusCallback reads and clears them when the
	 * session opens.
	 */
	boolean pendingLogin, pendingPublish = false;
	/**
	 * These three are held so onStop can cancel the tasks and detach the friends callback.
	 */
	private RequestAsyncTask meRequestTask;
	private RequestAsyncTask feedPostTask;
	private Request friendsRequest;
	/**
	 * Non-null only while a dialog from showProgress is up, which stops a second dialog from
	 * stacking.
	 */
	public LoaderDialogFragment progressDialog;
	private ApiCallback<User> userCallback = new SaveUserCallback(this);
	
	/**
	 * An empty required list is always met.
	 */
	private boolean containsAllPermissions(Collection<String> required, Collection<String> given) {
		for (String requiredPermission : required) {
			if (!given.contains(requiredPermission)) {
				return false;
			}
		}
		return true;
	}
	
	protected void loadFriends(long id) {
		Bundle bundle = new Bundle();
		// The query template takes the user id; FriendsQueryCallback hands the result's "data"
		// array, or null, to onFriendsLoaded.
		bundle.putString("q", String.format(getString(R.string.facebook_friends_query), id));
		Session session = Session.getActiveSession();
		friendsRequest = new Request(session, "/fql", bundle, HttpMethod.GET, new FriendsQueryCallback(this));
		com.facebook.Request.executeBatchAsync(friendsRequest);
	}
	
	protected void postToFeed(Bundle params, Request.Callback callback) {
		if (hasPublishPermissions()) {
			showProgress();
			Session session = Session.getActiveSession();
			Request request = new Request(session, "me/feed", params, HttpMethod.POST, callback);
			feedPostTask = new RequestAsyncTask(request);
			feedPostTask.execute();
		} else {
			// Nothing is posted here; once the permissions arrive, the callback calls
			// onPublishPermissionGranted and the post has to be sent again.
			pendingPublish = true;
			requestPublishPermissions();
		}
	}

	protected void openSession(Session session) {
		session.openForRead(new Session.OpenRequest(this).setCallback(sessionCallback));
	}
	
	protected void onFacebookUserLoaded(GraphUser user) {
		Session session = Session.getActiveSession();
		// Gives a timestamp with a numeric zone offset such as +0100.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		User updatedUser = new User();

		updatedUser.facebook_token = session.getAccessToken();
		updatedUser.facebook_id = Long.parseLong(user.getId());
		updatedUser.fb_exp_date = formatter.format(session.getExpirationDate());
		SharedPreferences preferences = getActivity().getSharedPreferences(
				getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
		showProgress();
		// Updates the user whose id is stored under "id" in the app preferences, 0 if absent.
		BririTiaApplication.getApiClient().updateUser(
			preferences.getInt("id", 0), updatedUser, userCallback, this);
	}
	
	protected void onMeRequestCompleted(GraphUser user, Response response) {
		// Clears the finished task so onStop does not try to cancel it.
		meRequestTask = null;
	}
	
	protected void onFriendsLoaded(JSONArray friends) {
	}
	
	protected boolean isSessionOpen() {
		return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
	}	

	protected void requestLogin() {
		pendingLogin = true;
		openSession(Session.getActiveSession());
	}
	
	protected void closeSession(Session session) {
		// An open session is closed and replaced by a fresh one. Only an already closed session
		// reaches onSessionStateChanged here.
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
			Session.setActiveSession(new Session(getActivity()));
		} else {
			onSessionStateChanged();
		}
	}

	protected void showProgress() {
		if (progressDialog == null) {
			progressDialog = LoaderDialogFragment.newInstance();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("null");
			progressDialog.show(ft, "dialog");
		}
	}
	
	public void hideProgress() {
		if (progressDialog != null) {
			// Dismissing with state loss allowed lets this run from a late network callback after
			// state is saved.
			progressDialog.dismissAllowingStateLoss();
			progressDialog = null;
		}
	}
	
	protected void fetchMeInfo() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Request meRequest = Request.newMeRequest(session, new MeRequestCallback(this));
			// Does nothing without an open session; MeRequestCallback forwards the result to
			// onMeRequestCompleted.
			meRequestTask = com.facebook.Request.executeBatchAsync(meRequest);
		}
	}
	
	protected void onSessionStateChanged() {}
	protected void onLoginSucceeded() {}
	protected void onPublishPermissionGranted() {}
	
	protected final boolean hasPublishPermissions() {
		return containsAllPermissions(
			writePermissions, Session.getActiveSession().getPermissions());
	}
	
	protected final void requestPublishPermissions() {
		Session.getActiveSession().requestNewPublishPermissions(
			new Session.NewPermissionsRequest(this, writePermissions));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created here and destroyed in onDestroyView, so pause and resume forwarding follows the
		// view's lifetime.
		lifecycleHelper = new UiLifecycleHelper(getActivity(), sessionCallback);
	    lifecycleHelper.onCreate(savedInstanceState);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		lifecycleHelper.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		lifecycleHelper.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		lifecycleHelper.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		Session session = Session.getActiveSession();
		bundle.putBoolean("pendingPublishReauthorization", pendingPublishReauthorization);
		Session.saveSession(session, bundle);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Removing the shared callback keeps session events from reaching the stopped fragment.
		Session.getActiveSession().removeCallback(sessionCallback);
		BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
		if (meRequestTask != null) {
			meRequestTask.cancel(true);
			meRequestTask = null;
		}
		
		if (feedPostTask != null) {
			feedPostTask.cancel(true);
			feedPostTask = null;
		}
		if (friendsRequest != null) {
			// With its callback cleared, a late friends result no longer reaches the fragment.
			friendsRequest.setCallback(null);
			friendsRequest = null;
		}
	}
}
