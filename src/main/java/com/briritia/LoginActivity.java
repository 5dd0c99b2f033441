/*
 * Login screen built on the base activity. When first created, it overlays an intro animation, and
 * when that animation starts it puts LoginFragment into the main container. An OAuth callback
 * intent carrying oauth_verifier or denied suppresses the intro on a later creation. The verifier
 * is kept in this class's own field, separate from the base class's, and consumeOauthVerifier
 * hands it out once. Sign-up and profile saves pop the signup screens off the back stack, and a
 * completed save-and-refresh moves on to MainActivity.
 */
package com.briritia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.briritia.login.LoginFragment;
import com.briritia.profile.CongratsFragment;
import com.briritia.model.User;
import com.briritia.widget.SlideAnimationHelper;

public class LoginActivity extends BririTiaActivity implements Animation.AnimationListener, DeepLinkable {
	SlideAnimationHelper introView;
	private boolean denied;
	private String oauthVerifier;
	private Handler handler;

	@Override
	public boolean isDeepLinkable() {
		return oauthVerifier != null;
	}

	@Override
	public String consumeOauthVerifier() {
		String oauthVerifier = this.oauthVerifier;
		this.oauthVerifier = null;
		return oauthVerifier;
	}

	@Override
	public String getDeepLink() {
		// Returns the login link rather than the base class's main link.
		return "briritia://login";
	}

	@Override
	public void saveUserAndRefresh(User user) {
		super.saveUserAndRefresh(user);
		// refresh restarts MainActivity and finishes the login screen once the user is saved.
		refresh();
	}

	@Override
	public void onProfileSaved(User user) {
		// Pops two entries unconditionally, then saves; unlike the base class, it shows no
		// confirmation dialog.
		getSupportFragmentManager().popBackStack();
		getSupportFragmentManager().popBackStack();
		saveUser(user);
	}

	@Override
	public void onSignedUp(User user) {
		super.onSignedUp(user);

		// Three pops clear the signup screens. CongratsFragment is then added without a back-stack
		// entry, so Back does not undo that add.
		getSupportFragmentManager().popBackStack();
		getSupportFragmentManager().popBackStack();
		getSupportFragmentManager().popBackStack();

		CongratsFragment congratsFragment = new CongratsFragment();
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right);
		transaction.add(R.id.main_container, congratsFragment);
		transaction.commit();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Cleared so a later onStart does not schedule the intro again.
		introView = null;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		final LoginFragment loginFragment = new LoginFragment();
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Tagged with the class name so showEditProfileOverlay can find and hide it.
		transaction.replace(R.id.main_container, loginFragment, LoginFragment.class.getName());
		transaction.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();

		setContentView(R.layout.activity_main);

		// denied is set only by onNewIntent for an OAuth callback; when it is set, the intro
		// overlay is skipped.
		if (!denied) {
			ViewGroup introHolder = (ViewGroup) this.getLayoutInflater().inflate(R.layout.intro, null);
			introView = new SlideAnimationHelper(this, introHolder);
			introView.setAnimationListener(this);
			((ViewGroup) findViewById(R.id.super_container)).addView(introView.getContainer());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		final Uri data = intent.getData();
		if (data != null) {
			final String oauthVerifier = data.getQueryParameter("oauth_verifier");
			final String deniedParam = data.getQueryParameter("denied");
			// Both outcomes set denied, so an OAuth callback, whether refused or granted, never
			// replays the intro.
			if (deniedParam != null) {
				denied = true;
			} else if (oauthVerifier != null) {
				this.oauthVerifier = oauthVerifier;
				denied = true;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (introView != null) {
			// When an intro exists, IntroStartRunnable is posted to run 1500 ms after the activity
			// starts.
			handler = new Handler();
			handler.postDelayed(new IntroStartRunnable(this), 1500);
		}
	}

}
