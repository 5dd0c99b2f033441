/*
 * Hosts the recent-games list and the fragments stacked over it. onCreate puts RecentGamesFragment
 * in main_container, and the check-in menu item pops the whole back stack to return to it. A
 * metadata pick is passed to the fragment tagged "CreateGameFragment" before the picker is popped,
 * so that fragment must already be in the manager under that tag when the picker answers.
 */
package com.briritia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.briritia.b.game.CreateGameFragment;
import com.briritia.callbacks.MetadataListener;
import com.briritia.model.GameMetadata;
import com.briritia.ui.recent.RecentGamesFragment;

/**
 * Check-in screen: lists the stored player's recent games, with a search for any other game.
 */
public class CheckInActivity extends BririTiaActivity implements MetadataListener {

	@Override
	public String getDeepLink() {
		return "briritia://checkin";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		Fragment recent = new RecentGamesFragment();
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		// The list is not added to the back stack, so it stays as the base that popping every
		// entry returns to. Replace also drops any fragment a recreated activity had restored into
		// the container.
		transaction.replace(R.id.main_container, recent);
		transaction.commit();
	}

	/**
	 * The choice made in the metadata picker goes to the game being created, and the picker
	 * closes.
	 */
	@Override
	public void onMetadataReceived(GameMetadata metadata, int requestId) {
		CreateGameFragment createGame = (CreateGameFragment) getSupportFragmentManager()
				.findFragmentByTag("CreateGameFragment");
		createGame.applyMetadata(metadata, requestId);
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = false;
		// The check-in item pops every back-stack entry, returning to the recent games.
		if (item.getItemId() == R.id.ab_checkin) {
			FragmentManager manager = this.getSupportFragmentManager();
			while (manager.getBackStackEntryCount() > 0) {
				// The immediate pop shrinks the count the loop reads on each pass; a deferred
				// popBackStack would leave the count unchanged and the loop would not end.
				manager.popBackStackImmediate();
			}
			rv = true;
		} else {
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}

	@Override
	protected void onStart() {
		// Up is always shown on this screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onStart();
	}

}
