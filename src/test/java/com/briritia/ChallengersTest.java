/*
 * Robolectric tests for the challengers screen, which is opened from the user's own profile, and
 * for the Twitter and Facebook connection flows started there, on the check-in screen and in
 * profile editing. Each test starts the server with Phone.server() and drives the app by clicks.
 * It waits for asynchronous work with Phone.idleUntil, then checks both the views and what the
 * server recorded (friendships, users, tweets). openChallengers, expiredSignIn and post are the
 * helpers the tests share. The @After hook stops the network after every test.
 */
package com.briritia;

import static com.briritia.Phone.shown;
import static com.briritia.ProfileTest.shownView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.android.volley.RequestQueue;
import com.facebook.Session;
import com.briritia.challengers.ChallengersFragment;
import com.briritia.challengers.ProfileFragment;
import com.briritia.checkin.CheckInFragment;
import com.briritia.model.User;
import com.briritia.profile.ProfileEditFragment;
import com.briritia.profile.SignupProfileFragment;
import com.briritia.ui.recent.RecentGamesFragment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChallengersTest {

	/**
	 * JUnit calls this after every test, including failing ones, so each test begins with the
	 * network stopped.
	 */
	@After
	public void stopNetwork() {
		Phone.stopNetwork();
	}

	@Test
	@Config(shadows = Phone.PhoneFilter.class)
	public void requestsAreApprovedOrDeniedAndSearchOpensAProfile() throws Exception {
		StandInServer server = Phone.server();
		// Sent as dan before the profile opens, so the request is already on the server when the
		// list loads. The list then holds two rows: cara's at position 0 and dan's at position 1.
		post("dan@example.com:dan-pass", "users/make_friend.json", "{\"user_id\": 1}");
		ActivityController<ProfileActivity> controller = ProfileTest.ownProfile();
		ProfileActivity profile = controller.get();
		ListView requests = (ListView) openChallengers(profile).findViewById(R.id.list_requests);
		// The requests list is hidden until its data arrives, so visibility is the signal that
		// loading is done.
		Phone.idleUntil(() -> requests.getVisibility() == View.VISIBLE);
		assertEquals(2, requests.getAdapter().getCount());
		// Both rows are built now, before any click. dan's view keeps its own buttons even after
		// cara's row leaves the adapter and dan moves to position 0.
		View cara = requests.getAdapter().getView(0, null, requests);
		View dan = requests.getAdapter().getView(1, null, requests);
		assertEquals("Cara Cole", ((TextView) cara.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("dan", ((TextView) dan.findViewById(R.id.tv_username)).getText().toString());

		cara.findViewById(R.id.btn_approve).performClick();
		// An approved request leaves the list, so the count drops from 2 to 1 once the server has
		// answered.
		Phone.idleUntil(() -> requests.getAdapter().getCount() == 1);
		// Index 2 of the server's friendships is the record for cara's request, and the approve
		// changes its status to "accepted".
		assertEquals("accepted", server.friendships().get(2).get("status").getAsString());
		dan.findViewById(R.id.btn_deny).performClick();
		Phone.idleUntil(() -> requests.getAdapter().getCount() == 0);
		// Checked only after both rows are gone, so the count reflects the server state after the
		// deny was answered.
		assertEquals(3, server.friendships().size());
		// The requests icon stays visible even when no requests remain.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.img_requests).getVisibility());

		MenuItem searchItem = Phone.actionBarMenu(profile).findItem(R.id.ab_search);
		assertTrue(searchItem.isVisible());
		// the loader dialogs have closed: the screen has the window's focus again, which Robolectric leaves with them
		controller.windowFocusChanged(true);
		MenuItemCompat.expandActionView(searchItem);
		AutoCompleteTextView search = (AutoCompleteTextView) MenuItemCompat.getActionView(searchItem);
		search.setText("cara");
		// setText starts a filter pass. The wait ends when the suggestions for "cara" have
		// arrived.
		Phone.idleUntil(() -> search.getAdapter().getCount() > 0);
		// a shorter search filters on its own thread: the rows shown meanwhile stay until its answer
		// reaches the main thread
		Filter filter = ((Filterable) search.getAdapter()).getFilter();
		filter.filter("car");
		Thread.sleep(1000);
		// One second later the old row is still there, because the "car" result has not yet been
		// posted to the main thread.
		assertEquals(1, search.getAdapter().getCount());
		// When the "car" answer does land, it empties the list, so this shorter query matches
		// nothing here.
		Phone.idleUntil(() -> search.getAdapter().getCount() == 0);
		// Filtering "cara" again restores the single suggestion before the drop-down is opened.
		filter.filter("cara");
		Phone.idleUntil(() -> search.getAdapter().getCount() > 0);
		// Robolectric's windows stay GONE, where the widget leaves its drop-down closed
		search.showDropDown();
		// The latest popup window Robolectric recorded is the drop-down, and its content view is
		// the suggestions list.
		ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(1, suggestions.getAdapter().getCount());
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		// The tap on cara's suggestion replaces the shown fragment with a ProfileFragment titled
		// with her username.
		Phone.idleUntil(() -> shown(profile) instanceof ProfileFragment && "cara".equals(profile.getSupportActionBar().getTitle()));
	}

	@Test
	public void twitterConnectListsFriendsAndTweetsAnInvite() throws Exception {
		StandInServer server = Phone.server();
		ActivityController<ProfileActivity> controller = ProfileTest.ownProfile();
		View screen = openChallengers(controller.get());
		// The first tap starts the sign-in. Phone.twitterBrowserStep returns the link the browser
		// would come back with, and backFromBrowser delivers it to the activity.
		screen.findViewById(R.id.img_twitter).performClick();
		Phone.backFromBrowser(controller, Phone.twitterBrowserStep(controller.get()));
		ListView friends = (ListView) screen.findViewById(R.id.list_twitter);
		// The Twitter friends list becomes visible only after the connect finishes and the friends
		// have loaded.
		Phone.idleUntil(() -> friends.getVisibility() == View.VISIBLE);
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals("bob", ((User) friends.getAdapter().getItem(0)).name);
		String token = server.user("ann").get("twitter_token").getAsString();
		assertTrue(token.contains("oauth_token_secret="));
		// The token stored for ann on the server is the same string the app keeps in its own
		// preferences. Mode 0 is Context.MODE_PRIVATE.
		assertEquals(token, controller.get().getSharedPreferences(controller.get().getString(R.string.preferences), 0).getString("twitter_token", null));

		// the button (which the app keeps hidden while friends are listed) now offers the invite
		screen.findViewById(R.id.img_twitter).performClick();
		// With a connection in place, the same button opens a confirmation dialog instead of
		// starting another sign-in.
		Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idleUntil(() -> server.tweets().size() == 1);
		// Confirming posts exactly one tweet, with the fixed invite text, under ann's Twitter
		// screen name.
		assertEquals("Come and play with me on BririTia!", server.tweets().get(0).get("text").getAsString());
		assertEquals("ann_plays", server.tweets().get(0).get("screen_name").getAsString());
	}

	@Test
	public void twitterConnectsFromTheCheckInScreen() throws Exception {
		StandInServer server = Phone.server();
		MainActivity main = ProfileTest.mainScreen();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.ab_checkin));
		// The menu action only records an intent. The test takes the next started activity's
		// intent and launches CheckInActivity from it through a controller.
		ActivityController<CheckInActivity> controller = Phone.launchController(CheckInActivity.class, shadowOf(main).getNextStartedActivity());
		ListView games = (ListView) shownView(controller.get(), RecentGamesFragment.class, android.R.id.list);
		// Tapping the first recent game opens the CheckInFragment that holds the tweet toggle.
		games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);
		ImageView tweet = (ImageView) shownView(controller.get(), CheckInFragment.class, R.id.iv_tweet);
		tweet.performClick();
		// The first attempt fails with the expired-token dialog. The second tap, after it is
		// dismissed, runs a full sign-in that succeeds.
		expiredSignIn(controller, server);
		tweet.performClick();
		Phone.backFromBrowser(controller, Phone.twitterBrowserStep(controller.get()));
		SharedPreferences preferences = controller.get().getSharedPreferences(controller.get().getString(R.string.preferences), 0);
		// The empty default keeps contains() from running on null before the token is saved.
		Phone.idleUntil(() -> preferences.getString("twitter_token", "").contains("oauth_token_secret="));
		assertTrue(preferences.getBoolean("twitter_share", false));
		// Once connected, sharing is switched on and the icon is drawn from tweet_active.
		assertEquals(R.drawable.tweet_active, shadowOf(tweet.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void twitterConnectsFromProfileEdit() throws Exception {
		StandInServer server = Phone.server();
		ActivityController<ProfileActivity> controller = ProfileTest.ownProfile();
		// On the own profile this button leads to the signup profile step, and its continue button
		// then opens the profile editor.
		controller.get().findViewById(R.id.btn_friendship).performClick();
		shownView(controller.get(), SignupProfileFragment.class, R.id.btn_continue).performClick();
		// getRootView gives the whole window, so the later lookups find the editor's views
		// wherever they sit.
		View edit = shownView(controller.get(), ProfileEditFragment.class, R.id.ll_twitter).getRootView();
		edit.findViewById(R.id.ll_twitter).performClick();
		expiredSignIn(controller, server);
		edit.findViewById(R.id.ll_twitter).performClick();
		Phone.backFromBrowser(controller, Phone.twitterBrowserStep(controller.get()));
		TextView status = (TextView) edit.findViewById(R.id.tv_twitter_status);
		// The status label reads DISCONNECT once the sign-in has finished.
		Phone.idleUntil(() -> status.getText().toString().equals("DISCONNECT"));
		edit.findViewById(R.id.btn_continue).performClick();
		// The server receives the Twitter token and id only after continue saves the profile,
		// which is why the wait comes after the click.
		Phone.idleUntil(() -> server.user("ann").has("twitter_token"));
		assertTrue(server.user("ann").get("twitter_token").getAsString().contains("oauth_token_secret="));
		assertEquals("5001", server.user("ann").get("twitter_id").getAsString());
	}

	@Test
	public void facebookLoginListsFriendsOnTheService() throws Exception {
		StandInServer server = Phone.server();
		Session.signIn(1001L, "Ann Archer", 1003L, 1009L);
		View screen = openChallengers(ProfileTest.openOwnProfile());
		screen.findViewById(R.id.img_facebook).performClick();
		ListView friends = (ListView) screen.findViewById(R.id.list_facebook);
		Phone.idleUntil(() -> friends.getVisibility() == View.VISIBLE);
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals("cara", ((User) friends.getAdapter().getItem(0)).name);
		// The Facebook token saved for ann on the server equals the access token of the active
		// session.
		assertEquals(Session.getActiveSession().getAccessToken(), server.user("ann").get("facebook_token").getAsString());
	}

	@Test
	public void aFailedFacebookFriendsQueryLeavesTheButton() throws Exception {
		Phone.server();
		Session.signIn(1001L, "Ann Archer", 1003L);
		View screen = openChallengers(ProfileTest.openOwnProfile());
		RequestQueue queue = BririTiaApplication.getInstance().getRequestQueue();
		// The queue is stopped before the tap, so any request the sign-in makes is held until
		// start() below.
		queue.stop();
		screen.findViewById(R.id.img_facebook).performClick();
		// the sign-in runs up to the token's update, which the stopped queue holds; then the token
		// is revoked, so the friends query that follows the update fails
		shadowOf(Looper.getMainLooper()).idle();
		Session.getActiveSession().closeAndClearTokenInformation();
		queue.start();
		// Preferences are read through the screen's context under the app's shared preferences
		// name.
		SharedPreferences preferences = screen.getContext().getSharedPreferences(screen.getContext().getString(R.string.preferences), 0);
		// facebook_id appearing in preferences shows the sign-in finished, even though the friends
		// query failed.
		Phone.idleUntil(() -> preferences.contains("facebook_id"));
		// After the failure the button stays on screen, so the user can try again.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.img_facebook).getVisibility());
	}

	@Test
	public void facebookWithNoFriendsInvitesOnTheFeed() throws Exception {
		Phone.server();
		Session.signIn(1001L, "Ann Archer");
		View screen = openChallengers(ProfileTest.openOwnProfile());
		View button = screen.findViewById(R.id.img_facebook);
		// A one-element array, because the anonymous observer can change an element but cannot
		// assign to a captured local.
		boolean[] answered = { false };
		((ListView) screen.findViewById(R.id.list_facebook)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				answered[0] = true;
			}
		});
		button.performClick();
		// Any change of the Facebook list's adapter counts as the friends answer arriving, even an
		// empty one.
		Phone.idleUntil(() -> answered[0]);
		assertEquals(View.VISIBLE, button.getVisibility());
		// With no friends returned, the list stays GONE and the button remains, and a second tap
		// posts the invitation instead.
		assertEquals(View.GONE, screen.findViewById(R.id.list_facebook).getVisibility());
		button.performClick();
		Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Your invitation was posted on Facebook.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	// a sign-in whose request token Twitter has forgotten by the time the user comes back: its answer is shown
	private static void expiredSignIn(ActivityController<? extends Activity> controller, StandInServer server) throws Exception {
		// The link is taken before the reset. The request token it refers to is then no longer
		// known when the browser step returns.
		String link = Phone.twitterBrowserStep(controller.get());
		server.reset();
		Phone.backFromBrowser(controller, link);
		Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// String.valueOf turns a missing title into "null", so the check fails instead of
		// throwing.
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).contains("Invalid or expired token"));
		// The error dialog is dismissed here, so the caller can tap its button again right away.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// opens the challengers screen from the profile's add-friend item
	private static View openChallengers(ProfileActivity profile) {
		profile.onOptionsItemSelected(Phone.actionBarMenu(profile).findItem(R.id.ab_add_friend));
		// The list of requests is used to find the ChallengersFragment's view, and its root view
		// is returned for lookups across the whole screen.
		return shownView(profile, ChallengersFragment.class, R.id.list_requests).getRootView();
	}

	// a call to the stand-in's game API as another user would make it
	private static void post(String login, String path, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("https://gameserver.example/api/" + path).openConnection();
		connection.setDoOutput(true);
		// Basic authentication: the "user:password" string is encoded in UTF-8, then Base64.
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
		connection.setRequestProperty("Content-Type", "application/json");
		connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		// getResponseCode sends the request and reads the answer, so the post is complete before
		// the test goes on.
		assertEquals(200, connection.getResponseCode());
	}
}
