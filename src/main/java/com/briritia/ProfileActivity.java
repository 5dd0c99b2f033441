/*
 * Shows the logged-in user's profile. It reads the stored id and name from private preferences and
 * passes them as arguments to a ProfileFragment placed in main_container. Its deep link is a fixed
 * profile URI, and choosing the profile action item again clears the back stack so the root
 * profile fragment is shown.
 */
package com.briritia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.briritia.challengers.ProfileFragment;

public class ProfileActivity extends BririTiaActivity {
	
	@Override
	public String getDeepLink() {
		return "briritia://profile";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		SharedPreferences prefs = this.getSharedPreferences(this.getResources().getString(R.string.preferences), MODE_PRIVATE);
		Fragment profile = new ProfileFragment();
		Bundle args = new Bundle();
		// Missing values fall back to id -1 and name "player1", so the fragment always receives
		// both arguments.
		args.putInt("data", prefs.getInt("id", -1));
		args.putString("name", prefs.getString("name", "player1"));
		profile.setArguments(args);
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_container, profile);
		transaction.commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = false;
		// Pops every back-stack entry immediately, which returns to the root profile fragment.
		if (item.getItemId() == R.id.ab_profile) {
			FragmentManager manager = this.getSupportFragmentManager();
			while (manager.getBackStackEntryCount() > 0) {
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
		// Up is always shown here, while MainActivity shows it only when the back stack has
		// entries.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onStart();
	}

}
