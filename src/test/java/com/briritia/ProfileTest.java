/*
 * Drives the profile screen against the StandInServer. Each test resets the seed and signs a user
 * in through ownProfile: the main screen loads, its profile menu item produces an intent, and that
 * intent launches ProfileActivity. Tests then click views and wait with Phone.idleUntil for the
 * server's answers. They check both the shown text, such as zero-padded counts, and what the
 * server stored, such as friendships() rows or a user's push_token. openFriend and clickFriendship
 * chain the friends list and the friendship button, and shownView waits for a fragment's view
 * before looking inside it.
 */
package com.briritia;

import static com.briritia.Phone.shown;
import static com.briritia.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.briritia.activity.ActivityFragment;
import com.briritia.challengers.ProfileFragment;
import com.briritia.challengers.UserListFragment;
import com.briritia.checkin.CheckInDetailFragment;
import com.briritia.fragments.CheckInListFragment;
import com.briritia.profile.SignupProfileFragment;
import com.briritia.tokens.TokenDetailFragment;
import com.briritia.tokens.TokenListFragment;
import com.google.gson.JsonObject;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@After
	public void stopNetwork() {
		// Cancels requests still in flight so their answers cannot reach the next test.
		Phone.stopNetwork();
	}

	@Test
	public void ownProfileShowsTheUserAndItsActions() throws Exception {
		StandInServer server = Phone.server();
		ProfileActivity profile = openOwnProfile();
		assertEquals("ann", profile.getSupportActionBar().getTitle());
		// The score is padded to nine digits with group separators, so 30 shows as 000,000,030;
		// the counts are padded to three digits.
		assertEquals("000,000,030", text(profile, R.id.tv_current_score));
		assertTrue(text(profile, R.id.tv_last_checkin).startsWith("Last check-in: "));
		assertEquals("001", text(profile, R.id.tv_pwnership_count));
		assertEquals("002", text(profile, R.id.tv_tokens));
		assertEquals("001", text(profile, R.id.tv_friends_count));
		assertEquals("ANN_PSN", text(profile, R.id.tv_psn));
		// On one's own profile the friendship button reads Edit profile and the log-out button is
		// visible.
		assertEquals("Edit profile", text(profile, R.id.btn_friendship));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_logout).getVisibility());
		// cara's request waits: the add-friend item is shown, marked
		MenuItem addFriend = Phone.actionBarMenu(profile).findItem(R.id.ab_add_friend);
		assertTrue(addFriend.isVisible());
		// getCreatedFromResId tells which drawable resource the menu put on the icon.
		assertEquals(R.drawable.add_friend_new, shadowOf(addFriend.getIcon()).getCreatedFromResId());
		// the avatar and the three recent games come from the server (a loading placeholder is a BitmapDrawable's subclass)
		for (int id : new int[] { R.id.avatar, R.id.iv_played0, R.id.iv_played1, R.id.iv_played2 }) {
			ImageView image = (ImageView) profile.findViewById(id);
			// Compares the exact class, not instanceof, so a loading placeholder does not end the
			// wait; the four images are awaited one after another.
			Phone.idleUntil(() -> image.getDrawable() != null && image.getDrawable().getClass() == BitmapDrawable.class);
		}

		// The messages button only shows a dialog with this title.
		profile.findViewById(R.id.btn_messages).performClick();
		Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Messages are coming soon.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		profile.findViewById(R.id.btn_friendship).performClick();
		Phone.idleUntil(() -> shown(profile) instanceof SignupProfileFragment);
		// On one's own profile the friendship button opens SignupProfileFragment with the edit
		// argument set to true.
		assertTrue(shown(profile).getArguments().getBoolean("edit"));
		// back from the edit screen, and from the notice
		profile.onBackPressed();
		profile.onBackPressed();
		Phone.idleUntil(() -> shown(profile) instanceof ProfileFragment);

		// the push id that the loaded user enabled, then switched off
		Phone.idleUntil(() -> server.user("ann").has("push_token"));
		// Log-out removes the stored username during the click itself, so that is asserted at
		// once. The push token set to "0" reaches the server only through a request, so that part
		// is waited for.
		profile.findViewById(R.id.btn_logout).performClick();
		assertFalse(profile.getSharedPreferences(profile.getString(R.string.preferences), Context.MODE_PRIVATE).contains("username"));
		Phone.idleUntil(() -> "0".equals(server.user("ann").get("push_token").getAsString()));
	}

	@Test
	public void friendshipButtonFollowsTheServer() throws Exception {
		StandInServer server = Phone.server();
		ProfileActivity profile = openOwnProfile();
		openFriend(profile, "bob");
		assertEquals("000,000,020", text(profile, R.id.tv_current_score));
		assertEquals("BOBTAG", text(profile, R.id.tv_xbox));
		assertEquals("000", text(profile, R.id.tv_pwnership_count));
		assertEquals("001", text(profile, R.id.tv_tokens));
		assertEquals("002", text(profile, R.id.tv_friends_count));
		// On another user's profile the log-out button is GONE, not merely INVISIBLE.
		assertEquals(View.GONE, profile.findViewById(R.id.btn_logout).getVisibility());

		// clickFriendship returns the label from before the click: the first click goes from
		// Remove friend to Add friend. After it the server still holds two friendship rows.
		assertEquals("Remove friend", clickFriendship(profile, "Add friend"));
		assertEquals(2, server.friendships().size());
		// Adding the friend again appends a third row at index 2, pending and addressed to user id
		// 2, and the label becomes Request pending.
		assertEquals("Add friend", clickFriendship(profile, "Request pending"));
		JsonObject request = server.friendships().get(2);
		assertEquals("pending", request.get("status").getAsString());
		assertEquals(2, request.get("user2_id").getAsInt());

		// bob's friends now hold only cara, whose request to ann waits
		openFriend(profile, "cara");
		View button = profile.findViewById(R.id.btn_friendship);
		// openFriend only waits for the button to have a label; this also waits until it is
		// enabled before clicking.
		Phone.idleUntil(() -> button.isEnabled());
		// Accepting the waiting request turns server friendship row 1 to accepted, and the label
		// goes from Accept request to Remove friend.
		assertEquals("Accept request", clickFriendship(profile, "Remove friend"));
		assertEquals("accepted", server.friendships().get(1).get("status").getAsString());
	}

	@Test
	public void recentCheckInsAndTokens() throws Exception {
		Phone.server();
		ProfileActivity profile = openOwnProfile();
		profile.findViewById(R.id.ll_recent).performClick();
		// The recent check-ins area opens CheckInListFragment; the seed gives this user three
		// check-ins.
		AbsListView list = (AbsListView) shownView(profile, CheckInListFragment.class, android.R.id.list);
		Phone.idleUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Three stars on every cup", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
		// back from a check-in, the reloaded list holds what the server holds, once
		AtomicBoolean reloaded = new AtomicBoolean();
		((BaseAdapter) list.getAdapter()).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloaded.set(true);
			}
		});
		// The observer was registered before leaving; a count still at 3 after the change proves
		// that the reload replaced the rows instead of appending to them.
		list.performItemClick(row, 0, 0);
		Phone.idleUntil(() -> shown(profile) instanceof CheckInDetailFragment);
		profile.onBackPressed();
		Phone.idleUntil(reloaded::get);
		assertEquals(3, list.getAdapter().getCount());
		// The first back returned from the detail to the list; this one returns to the profile.
		profile.onBackPressed();
		Phone.idleUntil(() -> shown(profile) instanceof ProfileFragment);
		profile.findViewById(R.id.ll_tokens).performClick();
		AbsListView grid = (AbsListView) shownView(profile, TokenListFragment.class, R.id.grid);
		Phone.idleUntil(() -> grid.getAdapter().getCount() > 0);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Tokens of ann", profile.getSupportActionBar().getTitle());
		// Taps the second of the two tokens, whose detail then shows its title and description.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		TextView title = (TextView) shownView(profile, TokenDetailFragment.class, R.id.tv_token_title);
		assertEquals("Hat Trick token", title.getText().toString());
		assertEquals("Checked in three times", text(profile, R.id.tv_token_description));
	}

	// waits for the fragment of that class and returns its view of that id
	static View shownView(BririTiaActivity activity, Class<?> fragmentClass, int id) {
		// Also waits for getView(): a fragment can already be found by its container id before its
		// view is created, and findViewById would fail then.
		Phone.idleUntil(() -> fragmentClass.isInstance(shown(activity)) && shown(activity).getView() != null);
		return shown(activity).getView().findViewById(id);
	}

	// taps the friends count, then the friend's row, and waits for the friend's profile
	private static void openFriend(ProfileActivity profile, String name) {
		profile.findViewById(R.id.ll_friends).performClick();
		AbsListView list = (AbsListView) shownView(profile, UserListFragment.class, android.R.id.list);
		Phone.idleUntil(() -> list.getAdapter().getCount() > 0);
		// Exactly one row is expected in each friends list this test opens.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_user)).getText().toString().startsWith(name));
		list.performItemClick(row, 0, 0);
		// instanceof alone is not enough, because the previous profile's ProfileFragment already
		// passes it. The title must match the name and the friendship button must have a label.
		Phone.idleUntil(() -> shown(profile) instanceof ProfileFragment && name.equals(profile.getSupportActionBar().getTitle())
				&& text(profile, R.id.btn_friendship).length() > 0);
	}

	// clicks the friendship button and returns what it showed, once it shows the expected text
	private static String clickFriendship(ProfileActivity profile, String expected) {
		View button = profile.findViewById(R.id.btn_friendship);
		// The label is read before the click so the caller can assert the state it started from.
		String before = text(profile, R.id.btn_friendship);
		button.performClick();
		// The wait needs the button enabled as well as the new text, so a following click finds it
		// enabled again.
		Phone.idleUntil(() -> button.isEnabled() && expected.equals(text(profile, R.id.btn_friendship)));
		return before;
	}

	static ProfileActivity openOwnProfile() throws Exception {
		// The activity of ownProfile, without its controller.
		return ownProfile().get();
	}

	// signs ann in and lets the main screen load her
	static MainActivity mainScreen() throws Exception {
		Phone.signIn("ann@example.com", "ann-pass");
		// A null intent is a plain launch; reaching ActivityFragment means the signed-in user's
		// feed screen has loaded.
		MainActivity main = Phone.launch(MainActivity.class, null);
		Phone.idleUntil(() -> shown(main) instanceof ActivityFragment);
		return main;
	}

	// opens ann's profile from the main screen's menu
	static ActivityController<ProfileActivity> ownProfile() throws Exception {
		MainActivity main = mainScreen();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.ab_profile));
		// Robolectric records the intent from the menu item instead of starting the activity, so
		// the test takes that intent from the shadow and launches it itself.
		ActivityController<ProfileActivity> profile = Phone.launchController(ProfileActivity.class, shadowOf(main).getNextStartedActivity());
		// A non-empty score text marks the user's data arriving from the server.
		Phone.idleUntil(() -> text(profile.get(), R.id.tv_current_score).length() > 0);
		return profile;
	}
}
