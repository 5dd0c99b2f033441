/*
 * Exercises the main feed's ActivityFragment against the StandInServer: paging on scroll,
 * pull-to-refresh, the empty placeholder, opening a check-in with a tap, and the long-press bar's
 * check-in and delete items. feed(name) resets the seed, signs that user in and calls feed().
 * feed() launches MainActivity and waits until the fragment's initialLoad is false. Tests then
 * read the fragment's adapter, listView, refreshLayout and actionMode fields directly and compare
 * them with server.checkIns().
 */
package com.briritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briritia.BririTiaApplication;
import com.briritia.MainActivity;
import com.briritia.Phone;
import com.briritia.R;
import com.briritia.challengers.ChallengersFragment;
import com.briritia.checkin.CheckInDetailFragment;
import com.briritia.checkin.CheckInResponseFragment;

import standin.StandInServer;

/** Issue 4, jobs 1 and 2: the feed's pages, refresh, placeholder and taps; the long-press bar. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@After
	public void stopNetwork() {
		// Cancels requests still in flight so their answers cannot reach the next test.
		Phone.stopNetwork();
	}

	/**
	 * Set by the helpers and read inside the tests' lambdas; JUnit makes a new instance for each
	 * test.
	 */
	private StandInServer server;
	private MainActivity main;

	/**
	 * Robolectric makes a new application (and request queue) for each test, but the API client is
	 * a static singleton from the first test: it is pointed at this test's queue.
	 */
	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		server = Phone.server();
		Phone.signIn("ann@example.com", "ann-pass");
		// The seed holds six check-ins, so sixteen more make the 22 awaited on the server, while
		// the first page shows 20 items.
		for (int i = 0; i < 16; i++) {
			BririTiaApplication.getApiClient().createCheckIn(2, 1, "run " + i, r -> { }, e -> { }, this);
		}
		Phone.idleUntil(() -> server.checkIns().size() == 22);
		ActivityFragment feed = feed();
		assertEquals(20, feed.adapter.getCount());
		// a scroll listener of the list's user is told too, and the list still loads more
		boolean[] scrolled = { false };
		feed.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
				scrolled[0] = true;
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		// Scrolling to the last position reaches the end of the list. The next page then adds one
		// item, making 21, and the new item's comment is checked.
		feed.listView.smoothScrollToPosition(feed.listView.getCount() - 1);
		Phone.idleUntil(() -> feed.adapter.getCount() == 21);
		assertTrue(scrolled[0]);
		assertEquals("Rainbow Road again", feed.adapter.getItem(20).comment);
	}

	@Test
	public void pullingDownReloadsPageOne() {
		ActivityFragment feed = feed("ann");
		BririTiaApplication.getApiClient().createCheckIn(1, 1, "fresh", r -> { }, e -> { }, this);
		// The new check-in brings the server from six to seven.
		Phone.idleUntil(() -> server.checkIns().size() == 7);
		// what the widget does once it is pulled down
		feed.refreshLayout.setRefreshing(true);
		feed.onRefresh();
		Phone.idleUntil(() -> !feed.refreshLayout.isRefreshing());
		assertEquals("fresh", feed.adapter.getItem(0).comment);
		// Page one was reloaded, not appended to: still six items, with the new check-in first.
		assertEquals(6, feed.adapter.getCount());
		// ann and bob play Mario Kart Wii, however often ann checked in
		assertEquals(2, feed.adapter.getItem(0).game.players_count);
	}

	@Test
	public void anEmptyFeedShowsThePlaceholderThatOpensFriendRequests() {
		ActivityFragment feed = feed("dan");
		// This user's feed is empty; the placeholder image's click opens ChallengersFragment.
		assertEquals(0, feed.adapter.getCount());
		main.findViewById(R.id.no_friends_iv).performClick();
		Phone.idleUntil(() -> Phone.shown(main) instanceof ChallengersFragment);
	}

	@Test
	public void aTapOpensTheCheckIn() {
		ActivityFragment feed = feed("ann");
		// Position 1 is the second row; its comment is read from the detail's view once that view
		// exists.
		feed.listView.performItemClick(feed.listView.getChildAt(1), 1, 0);
		Phone.idleUntil(() -> Phone.shown(main) instanceof CheckInDetailFragment && Phone.shown(main).getView() != null);
		assertEquals("Catching up with Ann", ((TextView) Phone.shown(main).getView().findViewById(R.id.tv_comment)).getText().toString());
	}

	@Test
	public void quickCheckInPostsToTheSameGameAndShowsTheResult() {
		ActivityFragment feed = feed("ann");
		// the load-more row below the five check-ins opens no bar
		feed.listView.setSelection(5);
		Phone.idleUntil(() -> feed.listView.getLastVisiblePosition() == 5);
		feed.listView.getChildAt(feed.listView.getChildCount() - 1).performLongClick();
		assertNull(feed.actionMode);
		feed.listView.setSelection(0);
		Phone.idleUntil(() -> feed.listView.getFirstVisiblePosition() == 0);
		// For this row the bar offers the check-in item but no delete item.
		feed.listView.getChildAt(1).performLongClick();
		assertNull(Phone.contextBarItem(main, R.id.ab_delete));
		Phone.contextBarItem(main, R.id.ab_checkin).performClick();
		Phone.idleUntil(() -> Phone.shown(main) instanceof CheckInResponseFragment && Phone.shown(main).getView() != null);
		// The check-in item posts for the row's game: the server's seventh row, index 6, has
		// game_id 1 and user_id 1, the signed-in user's id, as StartTest's preferences show.
		assertEquals(7, server.checkIns().size());
		assertEquals(1, server.checkIns().get(6).get("game_id").getAsInt());
		assertEquals(1, server.checkIns().get(6).get("user_id").getAsInt());
		assertTrue(((TextView) Phone.shown(main).getView().findViewById(R.id.tv_1)).getText().toString().contains("Mario Kart Wii"));
	}

	@Test
	public void deleteRemovesTheOwnCheckIn() {
		ActivityFragment feed = feed("ann");
		feed.listView.getChildAt(0).performLongClick();
		// The own check-in at row 0 offers delete. The server keeps row 4 but sets its active to
		// false, and the feed drops to four items with id 4 first.
		Phone.contextBarItem(main, R.id.ab_delete).performClick();
		Phone.idleUntil(() -> feed.adapter.getCount() == 4);
		assertFalse(server.checkIns().get(4).get("active").getAsBoolean());
		assertEquals(4, feed.adapter.getItem(0).id);
	}

	private ActivityFragment feed(String name) {
		server = Phone.server();
		// The e-mail and password follow the seed's pattern from the user name.
		Phone.signIn(name + "@example.com", name + "-pass");
		return feed();
	}

	private ActivityFragment feed() {
		main = Phone.launch(MainActivity.class, null);
		// Waiting for initialLoad to be false, not only for the fragment, means the adapter holds
		// the first page when this returns.
		Phone.idleUntil(() -> Phone.shown(main) instanceof ActivityFragment && !((ActivityFragment) Phone.shown(main)).initialLoad);
		return (ActivityFragment) Phone.shown(main);
	}
}
