/*
 * Screen that lists pending friend requests and the friends found through Twitter and Facebook,
 * with user search and invite actions. Each API response and UI event is handled by a small
 * package class that holds a reference back to this fragment and reads and writes its lists,
 * adapters and views directly. onStart starts the requests load. Depending on the stored Twitter
 * token, the Facebook id and the session, it then either loads friends or sets up the connect
 * buttons. onStop cancels every queued request tagged with this fragment. List click listeners are
 * attached in onResume and removed in onPause, so taps reach this fragment only while it is
 * resumed.
 */
package com.briritia.challengers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.adapter.FriendRequestAdapter;
import com.briritia.adapter.UserAdapter;
import com.briritia.adapter.UserListAdapter;
import com.briritia.api.ApiCallback;
import com.briritia.api.BririTiaApiClient;
import com.briritia.api.request.HTTPSimpleRequest.HTTPSimpleResponse;
import com.briritia.callbacks.FriendRequestListener;
import com.briritia.callbacks.UserCallback;
import com.briritia.fragments.FacebookLoginFragment;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.model.FriendRequest;
import com.briritia.model.User;
import com.briritia.twitter.AuthCallback;
import com.briritia.twitter.Dismissable;
import com.briritia.twitter.TokenListener;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengersFragment extends FacebookLoginFragment implements
		View.OnClickListener, OnItemClickListener, FriendRequestListener,
		UserCallback, AuthCallback, Dismissable {
	/**
	 * Looked up in onCreateOptionsMenu; the search listeners hide checkinItem and profileItem
	 * while search is expanded, and collapse searchItem after a suggestion is picked.
	 */
	MenuItem searchItem, checkinItem, profileItem;
	/**
	 * Backing list owned by requestsAdapter; the handlers clear and refill this same instance, and
	 * its size sets the list's height.
	 */
	LinkedList<FriendRequest> requests;
	FriendRequestAdapter requestsAdapter;
	LinkedList<User> twitterUsers;
	UserListAdapter twitterAdapter;
	LinkedList<User> facebookUsers;
	UserListAdapter facebookAdapter;
	/**
	 * Request most recently accepted or declined; RequestActionHandler removes it from the list
	 * when the server call succeeds.
	 */
	FriendRequest selectedRequest;
	/**
	 * Created in onStart and nulled in onStop, so the search field gets a fresh adapter each time
	 * the fragment starts.
	 */
	UserAdapter suggestionsAdapter;
	ListView requestsList, twitterList, facebookList;

	/**
	 * The listeners and callbacks below are built once per fragment instance and each holds a
	 * reference back to this fragment.
	 */
	View.OnClickListener twitterInviteListener = new TweetInviteClickListener(
			this);

	private ApiCallback<List<FriendRequest>> requestsCallback = new RequestsLoadHandler(
			this);

	private ApiCallback<HTTPSimpleResponse> actionCallback = new RequestActionHandler(
			this);

	private ApiCallback<List<User>> twitterUsersCallback = new TwitterUsersHandler(
			this);

	private ApiCallback<List<User>> facebookUsersCallback = new FacebookUsersHandler(
			this);

	private ApiCallback<User> twitterConnectCallback = new TwitterConnectHandler(
			this);

	private Request.Callback facebookShareCallback = new FacebookInviteCallback(
			this);

	View.OnClickListener facebookInviteListener = new FacebookInviteClickListener(
			this);

	private MenuItemCompat.OnActionExpandListener searchActionListener = new SearchActionListener(this);
	OnItemClickListener suggestionClickListener = new SuggestionClickListener(
			this);
	DialogInterface.OnClickListener tweetConfirmListener = new TweetConfirmListener(
			this);
	private TokenListener dismissListener = new DialogDismissListener(this);

	// Actions

	@Override
	public void dismiss() {
		// dismissAllowingStateLoss still closes the dialog after state is saved, where a plain
		// dismiss would throw.
		progressDialog.dismissAllowingStateLoss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this flag onCreateOptionsMenu is not called for the fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		searchItem = menu.findItem(R.id.ab_search);
		checkinItem = menu.findItem(R.id.ab_checkin);
		profileItem = menu.findItem(R.id.ab_profile);

		MenuItemCompat.setOnActionExpandListener(searchItem, searchActionListener);
		AutoCompleteTextView search = (AutoCompleteTextView) MenuItemCompat
				.getActionView(searchItem);
		search.setHint(R.string.search_label);
		// Suggestions drop down once two characters are typed.
		search.setThreshold(2);
		searchItem.setVisible(true);
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater
				.inflate(R.layout.fragment_challengers, container, false);
		requestsList = (ListView) view.findViewById(R.id.list_requests);
		// Each view gets new backing lists; the handlers mutate these exact instances, so
		// replacing a list elsewhere would detach it from its adapter.
		requests = new LinkedList<FriendRequest>();
		requestsAdapter = new FriendRequestAdapter(getActivity(),
				R.layout.request_item, requests);
		requestsList.setAdapter(requestsAdapter);

		twitterList = (ListView) view.findViewById(R.id.list_twitter);
		twitterUsers = new LinkedList<User>();
		twitterAdapter = new UserListAdapter(getActivity(),
				R.layout.user_item, twitterUsers);
		twitterList.setAdapter(twitterAdapter);

		facebookList = (ListView) view.findViewById(R.id.list_facebook);
		facebookUsers = new LinkedList<User>();
		facebookAdapter = new UserListAdapter(getActivity(),
				R.layout.user_item, facebookUsers);
		facebookList.setAdapter(facebookAdapter);
		return view;
	}

	@Override
	public void onDestroyView() {
		twitterList = null;
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position,
			long id) {
		// Serves both the Twitter and Facebook lists, taking the user from whichever list was
		// tapped. The id is parsed from its string form, so a non-numeric id throws
		// NumberFormatException.
		User user = (User) list.getAdapter().getItem(position);
		getHostActivity()
				.getTracker()
				.sendEvent("ui_action", "button_press", "list_user",
						Long.parseLong("" + user.id));
		getHostActivity().showUser(user);
	}

	@Override
	public void onPause() {
		// clear all callbacks
		requestsAdapter.setUserClickListener(null);
		requestsAdapter.setFriendRequestListener(null);
		twitterList.setOnItemClickListener(null);
		facebookList.setOnItemClickListener(null);
		
		super.onPause();
	}

	@Override
	public void onResume() {
		// restore callbacks
		requestsAdapter.setUserClickListener(this);
		requestsAdapter.setFriendRequestListener(this);
		twitterList.setOnItemClickListener(this);
		facebookList.setOnItemClickListener(this);
		// A verifier that Twitter's callback left with the host completes the sign-in, with
		// progress shown first. onComplete gets the result; the progress closes once it is handled.
		if(getHostActivity().isDeepLinkable())
		{
			showProgress();
			BririTiaApiClient.setup(getHostActivity().consumeOauthVerifier(), this);
		}
		super.onResume();
	}


	@Override
	public void onStart() {
		super.onStart();
		// Tagged with this fragment so onStop can cancel it; the loader animation keeps running
		// until RequestsLoadHandler hides its container.
		BririTiaApplication.getApiClient().getFriendRequests(requestsCallback, this);
		((AnimationDrawable) ((ImageView) getView().findViewById(
				R.id.requests_loader_icon)).getDrawable()).start();
		SharedPreferences preferences = getActivity().getSharedPreferences(
				getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
		String twitterToken = preferences.getString("twitter_token", "");
		// A non-empty token means Twitter is already connected: the button then offers a tweet
		// invite and friends are fetched now. Otherwise the button starts the connect flow in
		// onClick.
		if (twitterToken.length() > 0) {
			getView().findViewById(R.id.img_twitter).setOnClickListener(twitterInviteListener);
			showTwitterLoading();
		} else {
			getView().findViewById(R.id.img_twitter).setOnClickListener(this);
		}
		Long facebookId = preferences.getLong("facebook_id", 0);
		// Friends load only when the session is open and an id has been stored; the default 0
		// leaves the button set to log in.
		if (isSessionOpen() && facebookId > 0) {
			loadFriends(facebookId);
		} else {
			getView().findViewById(R.id.img_facebook).setOnClickListener(this);
		}
		suggestionsAdapter = new UserAdapter(getActivity(),
				R.layout.user_item, new LinkedList<User>());

	}

	@Override
	public void onStop() {
		// Cancels every pending request tagged with this fragment, so no handler runs against a
		// stopped screen.
		BririTiaApplication.getInstance().getRequestQueue()
				.cancelAll(this);
		suggestionsAdapter = null;
		super.onStop();
	}

	// FACEBOOK

	void postToFacebook(Bundle parameters) {
		SharedPreferences preferences = getActivity().getSharedPreferences(
				getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
		parameters.putString("name", "Join Me on PlayCircle");
		parameters.putString("caption", "The social gaming platform");
		parameters
				.putString(
						"description",
						"Come join me on PlayCircle! Check in to your favorite games with your friends, to stay connected!");
		parameters.putString("link",
				"https://play.google.com/store/apps/details?id=com.playcircle");
		parameters.putString("picture", "http://cdn.playcircle.example/assets/fb_icon.jpg");
		// The token comes from preferences, empty if none is stored; FacebookInviteCallback
		// reports the outcome of the post.
		parameters.putString("access_token",
				preferences.getString("facebook_token", ""));
		postToFeed(parameters, facebookShareCallback);
	}

	void shareOnFacebook() {
		postToFacebook(new Bundle());
	}

	@Override
	protected void loadFriends(long fbId) {
		// The view may be absent here; the loader is shown only when there is a view, but the base
		// load runs either way.
		if (getView() != null) {
			getView().findViewById(R.id.ll_loading_facebook).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.img_facebook).setVisibility(View.GONE);
			((AnimationDrawable) ((ImageView) getView().findViewById(
					R.id.facebook_loader_icon)).getDrawable()).start();
		}
		super.loadFriends(fbId);
	}

	@Override
	protected void onSessionStateChanged() {
		// Once the session opens, the profile request runs behind a progress dialog, and its
		// result arrives in onMeRequestCompleted.
		if (Session.getActiveSession().isOpened()) {
			showProgress();
			fetchMeInfo();
		}
		super.onSessionStateChanged();
	}

	@Override
	protected void onLoginSucceeded() {
		super.onLoginSucceeded();
		SharedPreferences preferences = getActivity().getSharedPreferences(
				getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
		// Reads the id stored after login; a missing id reaches loadFriends as 0.
		loadFriends(preferences.getLong("facebook_id", 0));
	}

	@Override
	protected void onPublishPermissionGranted() {
		shareOnFacebook();
	}

	@Override
	protected void onFriendsLoaded(JSONArray facebookUsers) {
		super.onFriendsLoaded(facebookUsers);
		// A null array (a failed query) sends nothing to the server and swaps the loader back for
		// the button. A missing "uid" becomes 0 through optLong.
		if (facebookUsers != null) {
			Long[] fbIds = new Long[facebookUsers.length()];
			for (int i = 0; i < fbIds.length; i++) {
				fbIds[i] = facebookUsers.optJSONObject(i).optLong("uid");
			}
			BririTiaApplication.getApiClient().findFacebookFriends(
					fbIds, facebookUsersCallback, this);
		} else {
			getView().findViewById(R.id.ll_loading_facebook).setVisibility(View.GONE);
			getView().findViewById(R.id.img_facebook).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onMeRequestCompleted(GraphUser user, Response response) {
		super.onMeRequestCompleted(user, response);
		// A null user from a failed profile request is ignored.
		if (user != null) {
			onFacebookUserLoaded(user);
		}
	}

	// Twitter

	final void showTwitterLoading() {
		// Shows the loader in place of the button and asks for Twitter friends;
		// TwitterUsersHandler swaps the views back when the answer or an error comes.
		getView().findViewById(R.id.ll_loading_twitter).setVisibility(
				View.VISIBLE);
		getView().findViewById(R.id.img_twitter).setVisibility(View.GONE);
		BririTiaApplication.getApiClient().findTwitterFriends(twitterUsersCallback, this);
		((AnimationDrawable) ((ImageView) getView().findViewById(
				R.id.twitter_loader_icon)).getDrawable()).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// This fragment is the button's listener only when onStart finds no stored token; sign-in
		// starts with the host's deep link, and its result reaches onComplete.
		case R.id.img_twitter:
			getHostActivity().getTracker().sendEvent("ui_action", "button_press",
					"challengers_connect_twitter", null);
			showProgress();
			BririTiaApiClient.setup(getActivity(),
					getHostActivity().getDeepLink(), this);
			break;
		case R.id.img_facebook:
			getHostActivity().getTracker().sendEvent("ui_action", "button_press",
					"challengers_connect_facebook", null);
			Session session = Session.getActiveSession();
			// An already open session leaves nothing to do.
			if (!session.isOpened()) {
				openSession(session);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(Bundle values) {
		// An "error" key means sign-in failed: its text becomes the alert title and the progress
		// closes. Otherwise the token and user id are saved, sharing is switched on, and the
		// server user is updated, with TwitterConnectHandler closing the progress on either
		// outcome.
		if (values.containsKey("error")) {
			AlertDialogFragment alertDialog = AlertDialogFragment
					.newInstanceForTitle(values.getString("error"));
			FragmentTransaction transaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			transaction.addToBackStack("null");
			alertDialog.show(transaction, "dialog");
			progressDialog.dismissAllowingStateLoss();
		} else {
			SharedPreferences preferences = getActivity()
					.getSharedPreferences(
							getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("twitter_token", values.getString("response"));
			editor.putLong("twitter_id", values.getLong("user_id"));
			editor.putBoolean("twitter_share", true);
			editor.commit();
			User user = new User();
			user.twitter_token = values.getString("response");
			user.twitter_id = Long.toString(values.getLong("user_id"));
			// The server user id comes from the "id" preference, 0 if it was never stored.
			BririTiaApplication.getApiClient().updateUser(preferences.getInt("id", 0), user,
					twitterConnectCallback, this);
		}
	}

	// ACTIONS

	@Override
	public void onRequestAccepted(final FriendRequest request) {
		getHostActivity().getTracker().sendEvent("ui_action", "button_press",
				"list_user_approve", Long.parseLong("" + request.id));
		// Stored before the call so RequestActionHandler knows which row to remove; the action bar
		// spinner stays on until the response arrives.
		selectedRequest = request;
		getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
		BririTiaApplication.getApiClient().acceptFriendRequest(request.id, actionCallback, this);
	}

	@Override
	public void onRequestDeclined(final FriendRequest request) {
		getHostActivity().getTracker().sendEvent("ui_action", "button_press",
				"list_user_deny", Long.parseLong("" + request.id));
		selectedRequest = request;
		getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
		BririTiaApplication.getApiClient().denyFriendRequest(request.id, actionCallback, this);
	}

	@Override
	public void onUserLoaded(User user) {
		// Reached through the UserCallback handed to requestsAdapter in onResume.
		getHostActivity().showUser(user);
	}

}
