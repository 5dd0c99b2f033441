/*
 * Tests CheckInDetailFragment as MainActivity opens it for a checkin extra of 5. The @Before
 * method resets the seed, signs in, launches with the controller kept, and waits until the
 * comments are loaded and the refresh has stopped. Tests then use the fragment's commentInput,
 * commentAdapter, swipeLayout and list to send, reject and delete comments, and use the controller
 * to stop and restart the activity while it fetches. Results are checked both on screen and in
 * server.comments().
 */
package com.briritia.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.briritia.BririTiaApplication;
import com.briritia.MainActivity;
import com.briritia.Phone;
import com.briritia.R;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.b.dialogs.LoaderDialogFragment;
import com.briritia.b.game.GameDetailFragment;
import com.briritia.challengers.ProfileFragment;

import standin.StandInServer;

/** Issue 4, job 3: a check-in with its comments, opened by id (a push), as ann. */
@RunWith(RobolectricTestRunner.class)
public class CheckInDetailTest {

	@After
	public void stopNetwork() {
		// Cancels requests still in flight so their answers cannot reach the next test.
		Phone.stopNetwork();
	}

	private StandInServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * The instance the tests compare with after navigating away and back.
	 */
	private CheckInDetailFragment detail;

	/**
	 * Robolectric makes a new application (and request queue) for each test, but the API client is
	 * a static singleton from the first test: it is pointed at this test's queue.
	 */
	@Before
	public void openCheckIn5() {
		server = Phone.server();
		Phone.signIn("ann@example.com", "ann-pass");
		Intent intent = new Intent(BririTiaApplication.getInstance(), MainActivity.class).putExtra("checkin", 5);
		controller = Phone.launchController(MainActivity.class, intent);
		main = controller.get();
		// Waiting for comments to be non-null and for the refresh to stop means every test starts
		// from the loaded list of two comments.
		Phone.idleUntil(() -> Phone.shown(main) instanceof CheckInDetailFragment && ((CheckInDetailFragment) Phone.shown(main)).comments != null
				&& !((CheckInDetailFragment) Phone.shown(main)).swipeLayout.isRefreshing());
		detail = (CheckInDetailFragment) Phone.shown(main);
	}

	@Test
	public void showsTheCheckInAndItsComments() {
		assertEquals("Three stars on every cup", text(R.id.tv_comment));
		// The game name is shown upper-cased.
		assertEquals("MARIO KART WII", text(R.id.tv_game));
		assertEquals(2, list().getCount());
		assertEquals("Tonight at eight", detail.commentAdapter.getItem(0).comment);
	}

	@Test
	public void sendingACommentAddsItAtTheTopAndOnTheServer() {
		// The leading and trailing spaces are trimmed before sending. "Count me in" is added at
		// adapter position 0 and stored as server row 3, after the seed's three rows, with user_id
		// 1 and the input cleared.
		detail.commentInput.setText("  Count me in ");
		detail.commentInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Phone.idleUntil(() -> list().getCount() == 3);
		assertEquals("Count me in", detail.commentAdapter.getItem(0).comment);
		assertEquals("Count me in", server.comments().get(3).get("comment").getAsString());
		assertEquals(1, server.comments().get(3).get("user_id").getAsInt());
		assertEquals("", detail.commentInput.getText().toString());
	}

	@Test
	public void anEmptyCommentShowsTheErrorAndSendsNothing() {
		// Input of only spaces trims to empty. An AlertDialogFragment tagged "dialog" appears, the
		// server keeps its three rows and the list keeps two.
		detail.commentInput.setText("   ");
		detail.commentInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Phone.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AlertDialogFragment);
		assertEquals(3, server.comments().size());
		assertEquals(2, list().getCount());
	}

	@Test
	public void longPressDeletesOnlyOnesOwnComment() {
		// The bar for row 1 offers no delete item; row 0's bar does.
		list().getChildAt(1).performLongClick();
		assertNull(Phone.contextBarItem(main, R.id.ab_delete));
		list().getChildAt(0).performLongClick();
		Phone.contextBarItem(main, R.id.ab_delete).performClick();
		Phone.idleUntil(() -> list().getCount() == 1);
		// Row 0 of the list is server row 1, which becomes inactive, while server row 0 stays
		// active.
		assertFalse(server.comments().get(1).get("active").getAsBoolean());
		assertTrue(server.comments().get(0).get("active").getAsBoolean());
	}

	@Test
	public void aFailedDeleteStopsTheRefresh() {
		list().getChildAt(0).performLongClick();
		// the comment was deleted elsewhere meanwhile: the server refuses
		server.comments().get(1).addProperty("active", false);
		Phone.contextBarItem(main, R.id.ab_delete).performClick();
		// The refresh indicator is on right after the click and must go off once the refusal
		// arrives.
		assertTrue(detail.swipeLayout.isRefreshing());
		Phone.idleUntil(() -> !detail.swipeLayout.isRefreshing());
	}

	@Test
	public void leavingDuringTheFetchLeavesNoLoaderBehind() {
		// each start fetches the check-in again: the user leaves during that fetch and comes back
		controller.pause().stop();
		controller.restart().resume();
		controller.pause().stop();
		controller.restart().resume();
		Phone.idleUntil(() -> !(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof LoaderDialogFragment));
	}

	@Test
	public void boxArtOpensTheGameAndNameOrAvatarTheProfile() {
		int[] views = { R.id.boxart, R.id.tv_user, R.id.avatar };
		// The box art opens GameDetailFragment, whose arguments name the game; the name and the
		// avatar open ProfileFragment, whose arguments contain data=1.
		Class<?>[] screens = { GameDetailFragment.class, ProfileFragment.class, ProfileFragment.class };
		for (int i = 0; i < views.length; i++) {
			detail.getView().findViewById(views[i]).performClick();
			// Copied to a local because the lambda needs an effectively final variable, which the
			// loop index is not.
			Class<?> screen = screens[i];
			Phone.idleUntil(() -> screen.isInstance(Phone.shown(main)));
			assertTrue(Phone.shown(main).getArguments().toString().contains(i == 0 ? "Mario Kart Wii" : "data=1"));
			main.getSupportFragmentManager().popBackStackImmediate();
			// Waiting until the same detail instance is resumed keeps the next click from reaching
			// a fragment that is not yet resumed.
			Phone.idleUntil(() -> Phone.shown(main) == detail && detail.isResumed());
		}
	}

	private ListView list() {
		// Reads from the fragment's current view, so it works only after the view exists, which
		// @Before has already waited for.
		return (ListView) detail.getView().findViewById(android.R.id.list);
	}

	private String text(int id) {
		return ((TextView) detail.getView().findViewById(id)).getText().toString();
	}
}
