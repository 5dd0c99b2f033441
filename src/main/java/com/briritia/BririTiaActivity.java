/*
 * Base activity that the app's screens extend. It installs a shared HTTP response cache, reports
 * start and stop to analytics, and acts as the navigator for R.id.main_container. Each show method
 * puts either a model serialised to JSON by Gson or a bare id into a Bundle, replaces the
 * container's fragment, and records the transaction on the back stack so Back returns to the
 * previous screen. Account state lives in the private preferences file named by
 * R.string.preferences: saveUser writes it and hands credentials to the API client, and logout
 * clears it. onNewIntent captures an oauth_verifier, which consumeOauthVerifier hands out once.
 */
package com.briritia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.briritia.callbacks.Refreshable;
import com.briritia.callbacks.UserListener;
import com.briritia.fragments.CheckInListFragment;
import com.briritia.fragments.CheckInQueryType;
import com.briritia.challengers.ChallengersFragment;
import com.briritia.challengers.ProfileFragment;
import com.briritia.challengers.UserListFragment;
import com.briritia.checkin.CheckInDetailFragment;
import com.briritia.checkin.CheckInFragment;
import com.briritia.checkin.CheckInResponseFragment;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.b.game.CreateGameFragment;
import com.briritia.b.game.GameDetailFragment;
import com.briritia.b.game.GameListFragment;
import com.briritia.b.game.MetadataSearchFragment;
import com.briritia.login.LoginFragment;
import com.briritia.profile.ProfileEditFragment;
import com.briritia.profile.SignupProfileFragment;
import com.briritia.tokens.TokenDetailFragment;
import com.briritia.tokens.TokenListFragment;
import com.briritia.model.CheckIn;
import com.briritia.model.Game;
import com.briritia.model.Token;
import com.briritia.model.User;
import com.briritia.network.FileResponseCache;

import java.net.ResponseCache;

public class BririTiaActivity extends ActionBarActivity implements DeepLinkable,
		Refreshable, UserListener {

	/**
	 * Static so one cache outlives individual activity instances; the first onCreate creates it
	 * and later ones reuse it.
	 */
	protected static FileResponseCache cache;

	/**
	 * Set from an incoming intent's oauth_verifier parameter and cleared by consumeOauthVerifier,
	 * so isDeepLinkable is true only between those two events.
	 */
	private String oauthVerifier;
	private String query;

	/**
	 * Shared by every no-friends icon that showNoFriendsIcon creates; hideNoFriendsIcon detaches
	 * it again.
	 */
	View.OnClickListener noFriendsClickListener = new HomeClickListener(this);

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees each visible period of the
		// activity.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {

		// Stop the analytics tracking
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before a content view is set, which is why it comes before subclasses
		// such as LoginActivity call setContentView after super.onCreate.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Initialize response cache
		if (cache == null) {
			// Prefers external cache storage and falls back to the internal cache directory when
			// getExternalCacheDir returns null, for example when external storage is not mounted.
			cache = new FileResponseCache(getExternalCacheDir() != null ? getExternalCacheDir().getPath() : getCacheDir().getPath());
		}

		// The instanceof check installs the cache as the process-wide default only once; later
		// activity creations leave an already installed FileResponseCache in place.
		if (!(ResponseCache.getDefault() instanceof FileResponseCache)) {
			ResponseCache.setDefault(cache);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		// Returning true makes the base menu appear; onOptionsItemSelected handles its items.
		inflater.inflate(R.menu.base, menu);
		return true;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		final Uri data = intent.getData();
		if (data != null) {
			query = data.getQuery();
			// Only a non-null verifier overwrites the stored one, so an intent without the
			// parameter does not erase a verifier that is still waiting to be consumed.
			final String oauthVerifier = data.getQueryParameter("oauth_verifier");
			if (oauthVerifier != null) {
				this.oauthVerifier = oauthVerifier;
			}
		}
	}


	public void showFriendRequests() {
		SharedPreferences sharedPref = getSharedPreferences(
				getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
		// Defaults to 0 when no user has been saved, which is the case after logout clears the
		// preferences.
		int userId = sharedPref.getInt("id", 0);

		Bundle data = new Bundle();
		data.putInt("data", userId);
		Fragment newFragment = new ChallengersFragment();
		newFragment.setArguments(data);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The arguments are the enter, exit, pop-enter and pop-exit animations. The new screen
		// slides in from the right, and Back slides it out to the right again. Most show methods
		// below use the same set.
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		// A null name means the entry can only be popped in order, not by name.
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void showTokens(User user) {
		Bundle data = new Bundle();
		// The fragment receives the whole user as a JSON string under "data" and must parse it
		// back.
		data.putString("data", new Gson().toJson(user));
		Fragment newFragment = new TokenListFragment();
		newFragment.setArguments(data);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void showEditUser(User user) {

		final Bundle data = new Bundle();
		// "edit" set to true tells SignupProfileFragment it is editing an existing user rather
		// than signing one up.
		data.putBoolean("edit", true);
		data.putString("user", new Gson().toJson(user));
		final Fragment newFragment = new SignupProfileFragment();
		newFragment.setArguments(data);

		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Swipe-up entry with fades, the same set used by showEditProfileOverlay and
		// showCheckInResponse.
		transaction.setCustomAnimations(R.animator.swipe_up, android.R.anim.fade_out,
				android.R.anim.fade_in, R.animator.swipe_up_out);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();

	}

	@Override
	public void onUserChanged(User user, boolean edit, String avatar) {
		Fragment newFragment = new ProfileEditFragment();
		Bundle data = new Bundle();
		data.putString("user", new Gson().toJson(user));
		data.putBoolean("edit", edit);
		// The "avatar" key is left out when the value is null, so the fragment must treat a
		// missing key as no new avatar.
		if (avatar != null) {
			data.putString("avatar", avatar);
		}
		newFragment.setArguments(data);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void logout() {
		final SharedPreferences sharedPref = getSharedPreferences(
				getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Read before clear, because clear wipes "id" and disablePush needs the id of the user
		// being logged out.
		int userId = sharedPref.getInt("id", 0);
		editor.clear();
		editor.commit();

		// Kill facebook session
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) {
			// The closed session is replaced by a fresh Session, so later calls to
			// getActiveSession find an unopened session rather than the closed one.
			session.closeAndClearTokenInformation();
			session = new Session(this);
			Session.setActiveSession(session);
		}

		// Push is disabled for the stored id; when nobody was logged in, that id is 0.
		BririTiaApplication.getApiClient().disablePush(userId, null, this);

		com.crittercism.app.Crittercism.setUsername("logged out");

		final Intent upIntent = new Intent(this, MainActivity.class);
		// Returns to MainActivity and finishes the activities above it in the task.
		NavUtils.navigateUpTo(this, upIntent);

	}

	public void saveUser(User user) {
		final SharedPreferences sharedPref = getSharedPreferences(getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPref.edit();
		com.crittercism.app.Crittercism.setUsername(user.email);
		editor.putString("username", user.email);
		editor.putString("name", user.name);
		editor.putString("twitter_token", user.twitter_token);
		if (user.facebook_id != null) {
			editor.putLong("facebook_id", user.facebook_id);
			// A user with a facebook_id but no token gets an empty string stored, so both keys are
			// always written together.
			editor.putString("facebook_token", (user.facebook_token != null) ? user.facebook_token : "");
		}

		// The sharing flags follow token presence: a null or empty token such as "" gives false,
		// and any non-empty token gives true.
		editor.putBoolean("facebook_share", (user.facebook_token != null && user.facebook_token.length() > 0));
		editor.putBoolean("twitter_share", (user.twitter_token != null && user.twitter_token.length() > 0));
		editor.putString("user", new Gson().toJson(user));
		editor.putInt("id", user.id);

		// A missing or empty password leaves any previously stored password in place, so the
		// credentials set below still use it.
		if (user.password != null && user.password.length() > 0) {
			editor.putString("password", user.password);
		}
		editor.commit();
		// The values are read back after commit, so the client receives the stored password even
		// when this user object carried none; both default to "" when absent.
		BririTiaApplication.getApiClient().setCredentials(sharedPref.getString("username", ""), sharedPref.getString("password", ""));
	}

	public void saveUserAndRefresh(User user) {
		// Saving first means the API client already has the new credentials when push is enabled
		// and friends are fetched.
		saveUser(user);
		BririTiaApplication.getApiClient().enablePush(user.id, null, this);
		BririTiaApplication.getInstance().fetchFriends();
	}

	@Override
	public void refresh() {
		Intent intent = new Intent(this, MainActivity.class);
		// "no_intro" is passed to MainActivity, and finish removes this activity so Back does not
		// return to the old screen.
		intent.putExtra("no_intro", true);
		startActivity(intent);

		finish();
	}

	@Override
	public void onProfileSaved(User user) {
		saveUser(user);
		// Two entries are popped only when more than two exist; with three entries, one remains.
		// Pops are asynchronous, so they take effect after this method returns.
		if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
			getSupportFragmentManager().popBackStack();
			getSupportFragmentManager().popBackStack();
		}
		// The confirmation dialog is shown whether or not the stack was popped.
		AlertDialogFragment.newInstanceForTitleRes(R.string.edit_success_message).show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onSignedUp(User user) {
		saveUser(user);
		BririTiaApplication.getInstance().fetchFriends();
	}

	public void showEditProfileOverlay() {
		SignupProfileFragment signupProfileFragment = new SignupProfileFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.swipe_up, android.R.anim.fade_out,
				android.R.anim.fade_in, R.animator.swipe_up_out);
		// Expects a LoginFragment tagged with its class name, as LoginActivity.onAnimationStart
		// adds it. Hiding it and adding the new fragment keeps the login screen underneath, so
		// Back shows it again.
		Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
		transaction.hide(loginFragment);
		transaction.add(R.id.main_container, signupProfileFragment, SignupProfileFragment.class.getName());
		transaction.addToBackStack(null);
		// Commit the transaction
		transaction.commit();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for handled items; unknown ids return false so the framework or fragments can
		// handle them.
		boolean consumed = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				final Intent upIntent = new Intent(this, MainActivity.class);
				NavUtils.navigateUpTo(this, upIntent);
				break;

			case R.id.ab_profile:
				startActivity(new Intent(getApplicationContext(),
						ProfileActivity.class));
				break;

			case R.id.ab_checkin:
				startActivity(new Intent(getApplicationContext(),
						CheckInActivity.class));

				break;
			case R.id.ab_add_friend:
				showFriendRequests();
				break;

			default:
				consumed = false;
		}
		return consumed;

	}


	public void showCheckInById(int checkInId) {
		Fragment newFragment = new CheckInDetailFragment();
		Bundle data = new Bundle();
		// Only the id is passed; showCheckIn instead passes the whole check-in as JSON under
		// "source".
		data.putInt("data", checkInId);

		newFragment.setArguments(data);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void showUserActivity(User user) {
		Fragment newFragment = new CheckInListFragment();
		// Create arguments to pass user
		Bundle bundle = new Bundle();
		bundle.putString("data", new Gson().toJson(user));
		// The enum name tells CheckInListFragment which list to load for the JSON user in "data".
		bundle.putString("type", CheckInQueryType.user_activity.name());
		newFragment.setArguments(bundle);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();

	}

	public void showCheckInForm(Game game) {
		Fragment newFragment = new CheckInFragment();
		Bundle data = new Bundle();
		data.putString("data", new Gson().toJson(game));
		newFragment.setArguments(data);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();

	}

	public void showFriends(User user) {
		Fragment newFragment = new UserListFragment();
		Bundle data = new Bundle();
		data.putInt("data", user.id);
		// The title format takes the user's name as its argument.
		data.putString("title", String.format(getString(R.string.friends_title), user.name));
		newFragment.setArguments(data);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}


	public void showGame(Game game) {
		// Create fragment and give it an argument specifying the game it should show
		Fragment newFragment = new GameDetailFragment();

		// Create arguments to pass game
		Bundle data = new Bundle();
		data.putString("data", new Gson().toJson(game));
		newFragment.setArguments(data);

		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void showGameOverlay(int metadataType) {
		MetadataSearchFragment newFragment = new MetadataSearchFragment();
		Bundle data = new Bundle();
		data.putInt("data", metadataType);
		newFragment.setArguments(data);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);

		// Relies on showCreateGame having tagged the create-game fragment "CreateGameFragment".
		// Hiding it and adding the search on top, instead of replacing it, keeps the create-game
		// screen's state, and popping the back stack shows it again.
		Fragment parent = getSupportFragmentManager().findFragmentByTag("CreateGameFragment");
		transaction.hide(parent);
		transaction.add(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void showCheckIn(CheckIn checkIn) {
		CheckInDetailFragment newFragment = new CheckInDetailFragment();
		Bundle data = new Bundle();
		data.putString("source", new Gson().toJson(checkIn));
		newFragment.setArguments(data);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	// "data" => CheckIn as JSON string
	public void showCheckInResponse(CheckIn checkIn) {
		CheckInResponseFragment newFragment = new CheckInResponseFragment();
		Bundle data = new Bundle();
		data.putString("data", new Gson().toJson(checkIn));
		newFragment.setArguments(data);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.swipe_up, android.R.anim.fade_out,
				android.R.anim.fade_in, R.animator.swipe_up_out);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void showCreateGame(String name) {
		// Create arguments to pass game
		Bundle bundle = new Bundle();
		bundle.putString("data", name);

		CreateGameFragment newFragment = new CreateGameFragment();
		newFragment.setArguments(bundle);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		// showGameOverlay looks up this tag to hide the fragment.
		transaction.replace(R.id.main_container, newFragment, "CreateGameFragment");
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void showToken(Token token) {
		Bundle data = new Bundle();
		data.putString("data", new Gson().toJson(token));
		Fragment newFragment = new TokenDetailFragment();
		newFragment.setArguments(data);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void showUser(User user) {
		ProfileFragment newFragment = new ProfileFragment();
		Bundle data = new Bundle();
		// Only the id and name are passed, unlike showTokens and showUserActivity, which pass the
		// full user as JSON.
		data.putInt("data", user.id);
		data.putString("name", user.name);
		newFragment.setArguments(data);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void showPwnership(String title, String games) {
		Fragment newFragment = new GameListFragment();
		Bundle data = new Bundle();
		// The games string is passed through as given; GameListFragment reads it from "data".
		data.putString("data", games);
		data.putString("title", title);
		// A drawable id that sets the list's background.
		data.putInt("background", R.drawable.pwnership_bg);
		newFragment.setArguments(data);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public void showGameCheckIns(Game game, String type) {
		Fragment newFragment = new CheckInListFragment();
		Bundle data = new Bundle();
		data.putInt("data", game.id);
		data.putString("title", game.name);
		// The caller supplies the query type as a string, whereas showUserActivity passes an enum
		// name.
		data.putString("type", type);
		newFragment.setArguments(data);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.replace(R.id.main_container, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	@Override
	public boolean isDeepLinkable() {
		return oauthVerifier != null;
	}

	@Override
	public String consumeOauthVerifier() {
		// Copies the value, then clears it, so each verifier is returned only once; a second call
		// returns null and isDeepLinkable becomes false.
		String oauthVerifier = this.oauthVerifier;
		this.oauthVerifier = null;
		return oauthVerifier;
	}

	@Override
	public String getDeepLink() {
		return "briritia://main";
	}

	public void showNoFriendsIcon() {
		// The cast requires main_container to be a RelativeLayout, and the centring rules below
		// depend on that.
		RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		// The icon is added only once. If it already exists, it is moved to the top of the z-order
		// so that fragments added to the same container later do not cover it.
		if (mainContainer.findViewById(R.id.no_friends_iv) == null) {
			ImageView noFriends = new ImageView(this);

			noFriends.setId(R.id.no_friends_iv);
			noFriends.setImageResource(R.drawable.no_friends);
			RelativeLayout.LayoutParams lpno = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			lpno.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpno.addRule(RelativeLayout.CENTER_VERTICAL);
			noFriends.setLayoutParams(lpno);
			noFriends.setOnClickListener(noFriendsClickListener);
			mainContainer.addView(noFriends);
		} else {
			mainContainer.findViewById(R.id.no_friends_iv).bringToFront();
		}
	}

	public void hideNoFriendsIcon() {
		RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		ImageView noFriends = (ImageView) mainContainer.findViewById(R.id.no_friends_iv);
		if (noFriends != null) {
			// Drops the click listener before removing the view, so the removed icon no longer
			// holds the listener.
			noFriends.setOnClickListener(null);
			mainContainer.removeView(noFriends);
		}
	}

	public Tracker getTracker() {
		// Gives EasyTracker a context before asking it for the tracker.
		EasyTracker.getInstance().setContext(this);
		return EasyTracker.getTracker();
	}

}
