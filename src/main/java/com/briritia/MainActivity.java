/*
 * Main screen that needs a stored username; without one it opens LoginActivity and finishes. While
 * the intro panel is shown, onStart calls refreshFeed, which checks connectivity and requests the
 * current user with a UserCallback. That callback shows the main fragment, runs any pending
 * check-in or user intent, starts the slide animation and clears introPanel. A non-null introPanel
 * therefore marks the loading phase: the action items stay disabled until the animation starts,
 * and onResume handles pending intents only after the panel is gone. Connection and request errors
 * show a dialog that cannot be cancelled, and its button calls refreshFeed again.
 */
package com.briritia;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.briritia.activity.ActivityFragment;
import com.briritia.api.ApiCallback;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.model.User;
import com.briritia.widget.SlideAnimationHelper;

import java.net.ResponseCache;

public class MainActivity extends BririTiaActivity implements DialogInterface.OnClickListener, FragmentManager.OnBackStackChangedListener, Animation.AnimationListener {
	
	/**
	 * Assigned only when onCreateOptionsMenu runs while introPanel is set, and enabled again in
	 * onAnimationStart.
	 */
	private MenuItem checkinItem;
	private MenuItem profileItem;
	
	/**
	 * The dialog currently shown, kept so that onStop can dismiss it. Both refreshFeed and
	 * UserCallback set it.
	 */
	AlertDialogFragment errorDialog;
	
	/**
	 * Intro overlay. It is non-null from onCreate until UserCallback starts its slide animation,
	 * and refreshFeed does nothing once it is null.
	 */
	SlideAnimationHelper introPanel;
	private ApiCallback<User> userCallback = new UserCallback(this);
	/**
	 * An intent carrying a checkin or user extra that waits until the main fragment is shown.
	 * processPendingIntent consumes it once.
	 */
	private Intent pendingIntent;
	
	/**
	 * Sends the user to login when no username is stored. Otherwise it keeps only intents with a
	 * checkin or user extra, and a new one replaces any pending intent.
	 */
	private void handleIntent(Intent intent) {
		if (!isLoggedIn()) { // If the user is not logged in, it must log in first to handle the intent //
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			finish();
			return;
		}
		if (intent.hasExtra("checkin") || intent.hasExtra("user")) {
			this.pendingIntent = intent;
		}
	}
	
	/**
	 * Counts as logged in when the preferences file contains a username key, whatever its value.
	 */
	private boolean isLoggedIn() {
		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.preferences), MODE_PRIVATE);
		return prefs.contains("username");
	}
	
	/**
	 * The field is cleared before dispatch so that a later onResume or callback cannot handle the
	 * same intent twice. A checkin extra wins over user: an intent with checkin=42 and user=7
	 * opens only check-in 42, and a missing int reads as 0.
	 */
	final void processPendingIntent() {
		if (this.pendingIntent != null) { // If the intent is not null, it must handle them //
			Intent intent = this.pendingIntent;
			this.pendingIntent = null;  // Remove the intent of the queue //
			if (intent.hasExtra("checkin")) {
				int checkinId = intent.getIntExtra("checkin", 0);
				showCheckInById(checkinId);
			} else if (intent.hasExtra("user")) {
				User user = new User();
				// Only the id is filled in; every other field of the User keeps its default.
				user.id = intent.getIntExtra("user", 0);
				showUser(user);
			}
		}
	}
	
	/**
	 * Runs only during the intro phase. With no active or connecting network it shows a retry
	 * dialog instead of sending the request, and onClick comes back here.
	 */
	private void refreshFeed() {
		if (introPanel == null) {
			return;
		}
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnectedOrConnecting()) {
			errorDialog = AlertDialogFragment.newInstanceWithButton(this.getString(R.string.error_connection), R.string.try_again, this);
			errorDialog.setCancelable(false);
			errorDialog.show(this.getSupportFragmentManager(), "dialog");
			return;
		}
		setSupportProgressBarIndeterminateVisibility(true);
		// The activity is the request tag, which lets onStop cancel this call.
		BririTiaApplication.getApiClient().getCurrentUser(userCallback, this);
	}
	
	/**
	 * replace removes the fragments already in main_container, so repeated calls leave a single
	 * ActivityFragment there.
	 */
	final void showMainFragment() {
		ActivityFragment main = new ActivityFragment();
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_container, main);
		transaction.commit();
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		this.checkinItem.setEnabled(true);
		this.checkinItem.setIcon(R.drawable.checkin_icon);
		this.profileItem.setEnabled(true);
		this.profileItem.setIcon(R.drawable.profile_icon);
	}
	
	@Override
	public void onBackStackChanged() {
		// The up arrow shows only while the back stack has entries to pop, which matches the home
		// handling in onOptionsItemSelected.
		boolean showUp = getSupportFragmentManager().getBackStackEntryCount() > 0;
		getSupportActionBar().setDisplayHomeAsUpEnabled(showUp);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.refreshFeed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!this.isLoggedIn()) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			finish();
			return;
		}
		this.setContentView(R.layout.activity_main);
		// With no_intro set to true, introPanel stays null, so refreshFeed returns early, no user
		// fetch happens and onResume handles pending intents.
		if (this.getIntent().hasExtra("no_intro") && this.getIntent().getExtras().getBoolean("no_intro")) {
			this.showMainFragment();
		} else {
			introPanel = new SlideAnimationHelper(this, (ViewGroup) getLayoutInflater().inflate(R.layout.intro, null));
			introPanel.setAnimationListener(this);
			((ViewGroup)findViewById(R.id.super_container)).addView(introPanel.getContainer());
		}
		this.handleIntent(this.getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.base, menu);
		// The items are disabled only during the intro and are enabled again by onAnimationStart.
		if (introPanel != null) {
			this.checkinItem = menu.findItem(R.id.ab_checkin);
			this.profileItem = menu.findItem(R.id.ab_profile);
			this.checkinItem.setEnabled(false);
			this.checkinItem.setIcon(R.drawable.checkin_icon_disabled);
			this.profileItem.setEnabled(false);
			this.profileItem.setIcon(R.drawable.profile_icon_disabled);
		}
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The pending intent saved here is processed by a later onResume once the intro is gone,
		// or by UserCallback.
		this.handleIntent(intent);	
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = false;
		// Home pops every back-stack entry immediately, one at a time, which returns to the root
		// fragment.
		if (item.getItemId() == android.R.id.home) {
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
	protected void onResume() {
		super.onResume();
		// Until the user has loaded, UserCallback runs the intent after showing the main fragment.
		if (introPanel == null) {
			this.processPendingIntent();
		}
	}
	
	@Override
	protected void onStart() {
		// Registered here and removed in onStop, so back-stack changes are tracked only while the
		// activity is started.
		this.getSupportFragmentManager().addOnBackStackChangedListener(this);
		super.onStart();
		// Each start tries the user load again if the intro is still shown.
		this.refreshFeed();
	}
	
	@Override
	protected void onStop() {
		// This cancels requests tagged with this activity, including the getCurrentUser call made
		// in refreshFeed.
		BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
		if (errorDialog != null) {
			errorDialog.dismissAllowingStateLoss();
			errorDialog = null;
		}
		// Resets the process-wide default response cache to none.
		ResponseCache.setDefault(null);
		this.getSupportFragmentManager().removeOnBackStackChangedListener(this);
		super.onStop();
	}

}
