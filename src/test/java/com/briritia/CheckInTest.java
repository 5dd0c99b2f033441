/*
 * Robolectric tests for checking in to games: recent games and search on the check-in screen, a
 * check-in shared to Twitter and Facebook, creating a game from a search, and the game detail
 * screens reached from the feed and from the profile's pwnerships. Every test signs in with
 * Phone.signIn, reaches the feed through openFeed, which also waits for the cached consoles,
 * publishers and genres, and usually enters CheckInActivity through openCheckIn. The assertions
 * then read view text through rowText and Phone.text and compare records the server kept. The
 * Facebook session is cleared on both sides of each test, and the network is stopped afterwards.
 */
package com.briritia;

import static com.briritia.Phone.shown;
import static com.briritia.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import com.devsmart.android.ui.HorizontalListView;
import com.facebook.Request;
import com.facebook.Session;
import com.google.gson.JsonObject;
import com.briritia.b.game.GameListFragment;
import com.briritia.challengers.ProfileFragment;
import com.briritia.checkin.CheckInFragment;
import com.briritia.fragments.CheckInListFragment;
import com.briritia.widget.SearchTextView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.PhoneFilter.class)
public class CheckInTest {

	@After
	public void stopNetwork() {
		Phone.stopNetwork();
	}

	/** A phone starts the app once, a test run for every test: no Facebook session stays open. */
	@Before
	@After
	public void signedOutOfFacebook() {
		// This carries both @Before and @After, so it runs on each side of every test.
		Session.signIn(null, null);
	}

	@Test
	public void recentGamesAndSearch() {
		Phone.server();
		Phone.signIn("ann@example.com", "ann-pass");
		CheckInActivity screen = openCheckIn().get();
		ListView recent = (ListView) screen.findViewById(android.R.id.list);
		// ann's three check-ins are all of one game
		assertEquals(1, recent.getAdapter().getCount());
		assertEquals("MARIO KART WII", rowText(recent, 0, R.id.tv_game));

		MenuItem search = Phone.actionBarMenu(screen).findItem(R.id.ab_search);
		search.expandActionView();
		SearchTextView field = (SearchTextView) search.getActionView().findViewById(R.id.tv_search);
		field.setText("mario");
		// "mario" yields three rows. Its capitalised form with a trailing space, checked below,
		// gives the same three, so neither case nor the trailing space changes the result.
		Phone.idleUntil(() -> field.getAdapter().getCount() == 3);
		field.setText("mar");
		Phone.idleUntil(() -> field.getAdapter().getCount() == 1);
		field.setText("Mario ");
		Phone.idleUntil(() -> field.getAdapter().getCount() == 3);
		// a tap on the field shows the rows (Robolectric's window counts as hidden, so they do not pop up by themselves)
		field.performClick();
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		// The popup's rows are created only when it lays out, so the wait is on its child views
		// rather than the adapter.
		Phone.idleUntil(() -> popup.getListView().getChildCount() == 3);
		assertEquals("Create a new game", rowText(popup.getListView(), 0, R.id.tv_game));
		assertEquals("SUPER MARIO GALAXY", rowText(popup.getListView(), 2, R.id.tv_game));
		// Row 2, SUPER MARIO GALAXY, opens that game's check-in screen.
		popup.performItemClick(2);
		Phone.idleUntil(() -> shown(screen) instanceof CheckInFragment);
		assertEquals("GENRE: Platformer", text(screen, R.id.tv_genre));
	}

	@Test
	public void checkInSharesAndShowsTheResult() throws Exception {
		StandInServer server = Phone.server();
		Phone.signIn("bob@example.com", "bob-pass");
		ActivityController<CheckInActivity> controller = openCheckIn();
		CheckInActivity screen = controller.get();
		ListView recent = (ListView) screen.findViewById(android.R.id.list);
		assertEquals("HALO 3", rowText(recent, 1, R.id.tv_game));
		recent.performItemClick(null, 1, 1);
		Phone.idleUntil(() -> screen.findViewById(R.id.tv_count) != null);
		// Counts are zero-padded to three digits: one earlier check-in shows as "001".
		assertEquals("001", text(screen, R.id.tv_your_checkins));
		assertEquals("PUBLISHER: Microsoft Studios", text(screen, R.id.tv_publisher));
		assertEquals("GENRE: Shooter", text(screen, R.id.tv_genre));
		assertEquals("94", text(screen, R.id.tv_count));
		((EditText) screen.findViewById(R.id.et_comment)).setText("Legendary again");
		// The counter shows the characters left. The 15-character comment takes it from 94 to 79.
		assertEquals("79", text(screen, R.id.tv_count));

		// Twitter: the request token opens the browser, which comes back to the screen with the verifier
		screen.findViewById(R.id.iv_tweet).performClick();
		String callback = Phone.twitterBrowserStep(screen);
		// a verifier Twitter refuses shows Twitter's answer
		Phone.backFromBrowser(controller, callback.replace("oauth_verifier=", "oauth_verifier=x"));
		Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("Invalid oauth_verifier"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The untouched callback is delivered next and connects.
		Phone.backFromBrowser(controller, callback);
		SharedPreferences prefs = screen.getSharedPreferences(screen.getString(R.string.preferences), 0);
		Phone.idleUntil(() -> prefs.getBoolean("twitter_share", false));
		// Facebook: the user signed in to Facebook grants the app publishing
		Session.signIn(1002L, "Bob Baker");
		screen.findViewById(R.id.iv_facebook).performClick();
		// str returns null while the field is absent, so the equals check stays false until the
		// server has stored the id.
		Phone.idleUntil(() -> "1002".equals(str(server.user("bob"), "facebook_id")));

		// button1 posts the check-in, and the result screen with tv_points replaces the form.
		screen.findViewById(R.id.button1).performClick();
		Phone.idleUntil(() -> screen.findViewById(R.id.tv_points) != null);
		// The newest check-in is the last one the server recorded.
		JsonObject posted = server.checkIns().get(server.checkIns().size() - 1);
		assertEquals("Legendary again", posted.get("comment").getAsString());
		assertEquals(2, posted.get("game_id").getAsInt());
		// Halo 3 is game 2. bob's second check-in there earns 10 points and the Hat Trick token,
		// and the tweet and the Facebook feed post below carry the same sentence.
		assertEquals("You checked in to Halo 3 for the 2nd time and earned 10 points!", text(screen, R.id.tv_1));
		assertEquals("1 more check-in to pwn Halo 3", text(screen, R.id.tv_2));
		assertEquals("You earned the Hat Trick token!", text(screen, R.id.tv_3));
		assertEquals("+10 POINTS", text(screen, R.id.tv_points));
		Phone.idleUntil(() -> server.tweets().size() == 1);
		assertEquals("I am playing Halo 3 on BririTia. Earned the Hat Trick token!", server.tweets().get(0).get("text").getAsString());
		assertTrue(Request.feedPosts().contains("I am playing Halo 3 on BririTia. Earned the Hat Trick token!"));

		// On the result screen, button1 leads back to the recent games list.
		screen.findViewById(R.id.button1).performClick();
		Phone.idleUntil(() -> screen.findViewById(android.R.id.list) != null);
		// the new check-in is stored in the saved user: Halo 3 is now the newest
		assertEquals("HALO 3", rowText((ListView) screen.findViewById(android.R.id.list), 0, R.id.tv_game));
	}

	@Test
	public void leavingDuringTheCheckInPostLeavesTheInputsUsable() {
		Phone.server();
		Phone.signIn("bob@example.com", "bob-pass");
		ActivityController<CheckInActivity> controller = openCheckIn();
		CheckInActivity screen = controller.get();
		((ListView) screen.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		// The wait ends only once the check-in button has its click listener, so the tap below
		// reaches the post.
		Phone.idleUntil(() -> screen.findViewById(R.id.button1) != null && screen.findViewById(R.id.button1).hasOnClickListeners());
		screen.findViewById(R.id.button1).performClick();
		// the user leaves before the answer arrives, and comes back
		controller.pause().stop();
		controller.restart().resume();
		// Even though the post is still unanswered, the button and comment field are enabled again
		// after the return.
		assertTrue(screen.findViewById(R.id.button1).isEnabled());
		assertTrue(screen.findViewById(R.id.et_comment).isEnabled());
	}

	@Test
	public void createsAGameFromTheSearch() {
		StandInServer server = Phone.server();
		Phone.signIn("ann@example.com", "ann-pass");
		ActivityController<CheckInActivity> controller = openCheckIn();
		CheckInActivity screen = controller.get();
		Menu menu = Phone.actionBarMenu(screen);
		menu.findItem(R.id.ab_search).expandActionView();
		SearchTextView field = (SearchTextView) menu.findItem(R.id.ab_search).getActionView().findViewById(R.id.tv_search);
		field.setText("Super Mario");
		// "Super Mario" gives two rows. Row 0 is the "Create a new game" row, which opens the game
		// creation form.
		Phone.idleUntil(() -> field.getAdapter().getCount() == 2);
		field.performClick();
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		Phone.idleUntil(() -> popup.getListView().getChildCount() == 2);
		// The typed text fills the name field and runs a box art search, whose two results fill
		// the horizontal list.
		popup.performItemClick(0);

		// the typed name searches box art
		Phone.idleUntil(() -> screen.findViewById(R.id.listview) != null
				&& ((HorizontalListView) screen.findViewById(R.id.listview)).getChildCount() == 2);
		EditText name = (EditText) screen.findViewById(R.id.et_game_name);
		assertEquals("Super Mario", name.getText().toString());
		// the user leaves the app and comes back to the same screen
		controller.pause().stop();
		controller.restart().resume();
		menu = Phone.actionBarMenu(screen);
		menu.performIdentifierAction(R.id.ab_add, 0);
		// The name is filled but no console is chosen yet, so adding shows the system error first.
		assertEquals(screen.getString(R.string.system_error), dialogTitle());
		name.setText("");
		menu.performIdentifierAction(R.id.ab_add, 0);
		// With the name emptied, the name error is reported instead.
		assertEquals(screen.getString(R.string.name_error), dialogTitle());
		((HorizontalListView) screen.findViewById(R.id.listview)).setSelection(1);
		// Selecting box art result 1 replaces the name with that result's title.
		assertEquals("Super Mario 3D Land", name.getText().toString());

		pick(screen, R.id.tv_system, "wi", 0);
		assertEquals("Wii", text(screen, R.id.tv_system));
		// Row -1 makes pick use the add row, which creates the publisher from the typed text.
		pick(screen, R.id.tv_publisher, "Big Studio", -1);
		assertEquals("Big Studio", text(screen, R.id.tv_publisher));
		menu.performIdentifierAction(R.id.ab_add, 0);
		Phone.idleUntil(() -> shown(screen) instanceof CheckInFragment);
		// The new game is the last one on the server. Its console id, box art file and the new
		// publisher come from the choices made above.
		JsonObject game = server.games().get(server.games().size() - 1);
		assertEquals("Super Mario 3D Land", game.get("name").getAsString());
		assertEquals(3, game.get("console_id").getAsInt());
		assertEquals("105.png", game.get("boxart_file_name").getAsString());
		// Index 3 of the publishers records is the one the add row created.
		assertEquals("Big Studio", server.records("publishers").get(3).get("name").getAsString());
		assertEquals("PUBLISHER: Big Studio", text(screen, R.id.tv_publisher));
	}

	@Test
	public void gameDetailOpensItsLists() {
		Phone.server();
		Phone.signIn("bob@example.com", "bob-pass");
		MainActivity main = openFeed();
		ListView feed = (ListView) main.findViewById(android.R.id.list);
		// ann's Mario Kart Wii check-in, then its box art
		feed.performItemClick(null, 1, 1);
		Phone.idleUntil(() -> main.findViewById(R.id.boxart) != null && main.findViewById(R.id.boxart).hasOnClickListeners());
		main.findViewById(R.id.boxart).performClick();
		Phone.idleUntil(() -> main.findViewById(R.id.tv_pawner_count) != null && !text(main, R.id.tv_pawner_count).isEmpty());
		assertEquals("Mario Kart Wii", text(main, R.id.tv_game));
		assertEquals("PLATFORM: Wii", text(main, R.id.tv_platform));
		assertEquals("PUBLISHER: Nintendo", text(main, R.id.tv_publisher));
		assertEquals("GENRE: Racing", text(main, R.id.tv_genre));
		assertEquals("ann", text(main, R.id.tv_user));
		// The total is padded to nine digits in groups of three, so 4 shows as "000,000,004".
		assertEquals("003", text(main, R.id.tv_pawner_count));
		assertEquals("000,000,004", text(main, R.id.tv_total_checkin_count));
		assertEquals("001", text(main, R.id.tv_your_checkins));
		assertEquals("000", text(main, R.id.tv_current_players));
		assertEquals("003", text(main, R.id.tv_friends_playing));
		// performClick returns false when no click listener ran, so the current players count does
		// not open a list.
		assertFalse(main.findViewById(R.id.tv_current_players).performClick());
		// Each list holds as many check-ins as its count shows: 001, 003 and 000,000,004.
		assertEquals(1, openList(main, R.id.tv_your_checkins));
		assertEquals(3, openList(main, R.id.tv_friends_playing));
		assertEquals(4, openList(main, R.id.tv_total_checkin_count));

		main.findViewById(R.id.pwner_container).performClick();
		Phone.idleUntil(() -> shown(main) instanceof ProfileFragment);
		// The pwner row opens that user's profile with id 1 in the "data" argument.
		assertEquals(1, shown(main).getArguments().getInt("data"));
		main.onBackPressed();
		// Back returns to the detail, whose check-in button opens the check-in screen with bob's
		// count of "001".
		Phone.idleUntil(() -> main.findViewById(R.id.button1) != null && main.findViewById(R.id.button1).hasOnClickListeners());
		main.findViewById(R.id.button1).performClick();
		Phone.idleUntil(() -> shown(main) instanceof CheckInFragment);
		assertEquals("001", text(main, R.id.tv_your_checkins));
	}

	@Test
	public void pwnershipsOpenTheGame() {
		Phone.server();
		Phone.signIn("ann@example.com", "ann-pass");
		MainActivity main = openFeed();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.ab_profile));
		// The profile menu action records an intent, which the test launches as ProfileActivity.
		ProfileActivity profile = Phone.launch(ProfileActivity.class, shadowOf(main).getNextStartedActivity());
		// The score text being filled marks the profile as loaded, so the pwnerships row can be
		// tapped.
		Phone.idleUntil(() -> !text(profile, R.id.tv_current_score).isEmpty());
		profile.findViewById(R.id.ll_pwnerships).performClick();
		Phone.idleUntil(() -> shown(profile) instanceof GameListFragment);
		ListView games = (ListView) profile.findViewById(android.R.id.list);
		assertEquals(1, games.getAdapter().getCount());
		assertEquals("MARIO KART WII", rowText(games, 0, R.id.tv_game));
		games.performItemClick(null, 0, 0);
		Phone.idleUntil(() -> profile.findViewById(R.id.tv_pawner_count) != null && !text(profile, R.id.tv_pawner_count).isEmpty());
		assertEquals("Mario Kart Wii", text(profile, R.id.tv_game));
		assertEquals("ann", text(profile, R.id.tv_user));
	}

	/** Taps a count of the game detail and reads how many check-ins its list shows, then goes back. */
	private static int openList(MainActivity main, int count) {
		main.findViewById(count).performClick();
		Phone.idleUntil(() -> shown(main) instanceof CheckInListFragment
				&& main.findViewById(android.R.id.list) != null && ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
		int shown = ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount();
		main.onBackPressed();
		// Waits until the detail is rebuilt and its counts accept taps again, so the next openList
		// call can click straight away.
		Phone.idleUntil(() -> main.findViewById(R.id.tv_game) != null && main.findViewById(R.id.tv_total_checkin_count).hasOnClickListeners());
		return shown;
	}

	/** Opens the picker of a console, publisher or genre, types, and taps the first row (or the add row). */
	private static void pick(CheckInActivity screen, int label, String typed, int row) {
		screen.findViewById(label).performClick();
		Phone.idleUntil(() -> screen.findViewById(R.id.searchTextView) != null);
		((EditText) screen.findViewById(R.id.searchTextView)).setText(typed);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		View add = screen.findViewById(R.id.add_item);
		// For an existing row the wait is for exactly one match. For the add row it is for that
		// row to become visible, since the typed text matches nothing.
		Phone.idleUntil(() -> row < 0 ? add.getVisibility() == View.VISIBLE : list.getAdapter().getCount() == 1);
		if (row < 0) {
			add.performClick();
		} else {
			list.performItemClick(null, row, row);
		}
		// The picker's search field disappears once the choice closes the picker.
		Phone.idleUntil(() -> screen.findViewById(R.id.searchTextView) == null);
	}

	private static String dialogTitle() {
		Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is dismissed before it is read. The reset keeps the next call's wait from
		// finding this old dialog instead of a new one.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
		return shadowOf(dialog).getTitle().toString();
	}

	private static String str(JsonObject json, String name) {
		// Gson's get returns null for an absent member, so the has check prevents a null
		// dereference.
		return json.has(name) ? json.get(name).getAsString() : null;
	}

	private static MainActivity openFeed() {
		// With a null intent, Phone.launch starts MainActivity, which opens on the feed.
		MainActivity main = Phone.launch(MainActivity.class, null);
		// the feed has rows beside its "load more" footer
		Phone.idleUntil(() -> main.findViewById(android.R.id.list) != null && ((ListView) main.findViewById(android.R.id.list)).getAdapter() != null
				&& ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount() > ((ListView) main.findViewById(android.R.id.list)).getFooterViewsCount());
		// the preload that follows the log-in has cached the publishers, genres and consoles
		SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.preferences), 0);
		Phone.idleUntil(() -> prefs.contains("consoles") && prefs.contains("publishers") && prefs.contains("genres"));
		return main;
	}

	private static ActivityController<CheckInActivity> openCheckIn() {
		MainActivity main = openFeed();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.ab_checkin));
		// The check-in menu action only records an intent. The controller is built from that
		// intent, so tests can pause, stop and resume the screen.
		return Phone.launchController(CheckInActivity.class, shadowOf(main).getNextStartedActivity());
	}

	private static String rowText(ListView list, int row, int id) {
		// Builds a new row view for the position (null convertView), so it works even for rows the
		// list has not laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

}
