/*
 * Drives the app's account screens on Robolectric against the server that Phone.server() gives
 * each test, checking both what the screens show and what the server then holds. Each test fills
 * form fields with type, answers alerts with alertTitled and waits with Phone.idleUntil. The
 * @After hook turns the network off again. ownProfile signs in and opens the profile screen,
 * leaving the main activity in the main field for logOut to use.
 */
package com.briritia;

import static com.briritia.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.briritia.activity.ActivityFragment;
import com.briritia.challengers.ProfileFragment;
import com.briritia.login.LoginFragment;
import com.briritia.profile.CongratsFragment;
import com.briritia.profile.ProfileEditFragment;
import com.briritia.profile.SignupProfileFragment;

import standin.StandInServer;

/** The account jobs: log in, sign up, edit profile, log out, preload. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void stopNetwork() {
		// Runs after every test, so no test's network set-up carries over into the next one.
		Phone.stopNetwork();
	}

	/**
	 * A fresh server for each test from startServer; tests read and change its user records
	 * directly.
	 */
	private StandInServer server;
	/**
	 * Set only by ownProfile; logOut hands it the up intent.
	 */
	private MainActivity main;

	@Before
	public void startServer() {
		server = Phone.server();
	}

	@Test
	public void logIn() {
		LoginActivity login = loginScreen();
		View screen = shown(login).getView();
		// Bad input is checked in turn. An address without a top-level part gives error_email, a
		// three-letter password gives error_password, and a wrong password gives
		// login_error_message, the same alert as the unknown account below.
		type(screen, R.id.et_email, "ann@example");
		type(screen, R.id.et_password, "ann-pass");
		screen.findViewById(R.id.btn_login).performClick();
		alert(R.string.error_email);
		type(screen, R.id.et_email, "ann@example.com");
		type(screen, R.id.et_password, "ann");
		screen.findViewById(R.id.btn_login).performClick();
		alert(R.string.error_password);
		type(screen, R.id.et_password, "bob-pass");
		screen.findViewById(R.id.btn_login).performClick();
		alert(R.string.login_error_message);
		// a valid address with a plus, capitals, digits and a hyphen in the domain goes to the server
		type(screen, R.id.et_email, "Ann+play@Mail.example-2.com");
		type(screen, R.id.et_password, "ann-pass");
		screen.findViewById(R.id.btn_login).performClick();
		alert(R.string.login_error_message);
		type(screen, R.id.et_email, "ann@example.com");
		// the server fails, at the first or the second step: the loader goes and a message shows
		Phone.serverDown("/api/", () -> {
			screen.findViewById(R.id.btn_login).performClick();
			alert(R.string.error_connection);
		});
		// The loading dialog, found by its "dialog" tag, must be gone after a failure.
		assertNull(login.getSupportFragmentManager().findFragmentByTag("dialog"));
		Phone.serverDown("/api/users/1.json", () -> {
			screen.findViewById(R.id.btn_login).performClick();
			// With only the user fetch failing, the first step succeeds, and the alert that
			// follows is accepted whatever its title.
			alertTitled(null);
		});
		assertNull(login.getSupportFragmentManager().findFragmentByTag("dialog"));
		screen.findViewById(R.id.btn_login).performClick();

		// With the server answering, the login activity finishes on its own after saving the
		// account id 1 and the typed password.
		Phone.idleUntil(login::isFinishing);
		SharedPreferences prefs = prefs();
		assertEquals(1, prefs.getInt("id", 0));
		assertEquals("ann-pass", prefs.getString("password", null));
		// The intent the login started is launched for real; the main screen must show its
		// activity feed and stay open.
		MainActivity main = Phone.launch(MainActivity.class, shadowOf(login).getNextStartedActivity());
		Phone.idleUntil(() -> shown(main) instanceof ActivityFragment);
		assertFalse(main.isFinishing());
	}

	@Test
	public void signUp() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_new_account).performClick();
		Phone.idleUntil(() -> shown(login) instanceof SignupProfileFragment);
		View form = shown(login).getView();
		// The checks come in order: an empty form fails on the username, then an incomplete
		// address, a three-letter password, a confirmation that differs, and finally a username
		// and then an email that accounts on the server already use.
		form.findViewById(R.id.btn_continue).performClick();
		alert(R.string.error_username);
		type(form, R.id.et_username, "eve");
		type(form, R.id.et_email, "eve@");
		form.findViewById(R.id.btn_continue).performClick();
		alert(R.string.error_email);
		type(form, R.id.et_email, "eve@example.com");
		type(form, R.id.et_password, "eve");
		form.findViewById(R.id.btn_continue).performClick();
		alert(R.string.error_password);
		type(form, R.id.et_password, "eve-pass");
		type(form, R.id.et_confirm, "eve-pas");
		form.findViewById(R.id.btn_continue).performClick();
		alert(R.string.error_confirm);
		type(form, R.id.et_confirm, "eve-pass");
		type(form, R.id.et_username, "bob");
		form.findViewById(R.id.btn_continue).performClick();
		alert(R.string.error_username_exists);
		type(form, R.id.et_username, "eve");
		type(form, R.id.et_email, "bob@example.com");
		form.findViewById(R.id.btn_continue).performClick();
		alert(R.string.error_email_exists);
		// An address with a plus, capitals and a hyphenated domain passes, and the server stores
		// it exactly as typed.
		type(form, R.id.et_email, "Eve+play@mail.Example-2.com");
		form.findViewById(R.id.btn_continue).performClick();

		Phone.idleUntil(() -> shown(login) instanceof ProfileEditFragment);
		View tags = shown(login).getView();
		type(tags, R.id.et_psn, "eve_psn");
		// ProfileEditFragment also serves profile editing; during sign-up its button must carry
		// the create label.
		assertEquals(login.getString(R.string.create), ((TextView) tags.findViewById(R.id.btn_continue)).getText().toString());
		tags.findViewById(R.id.btn_continue).performClick();
		Phone.idleUntil(() -> shown(login) instanceof CongratsFragment);
		// The new record is read from the server itself, so the check covers what was sent, not
		// what the form shows.
		JsonObject eve = server.user("eve");
		assertEquals("Eve+play@mail.Example-2.com", eve.get("email").getAsString());
		assertEquals("eve_psn", eve.get("psn").getAsString());

		shown(login).getView().findViewById(R.id.button1).performClick();
		MainActivity main = Phone.launch(MainActivity.class, shadowOf(login).getNextStartedActivity());
		// her feed (no friends yet) loads with her credentials
		Phone.idleUntil(() -> main.findViewById(R.id.no_friends_iv) != null);
		// The saved id matches the new server record, so the new account is the one signed in.
		assertEquals(eve.get("id").getAsInt(), prefs().getInt("id", 0));
	}

	@Test
	public void editProfile() {
		ProfileActivity profile = ownProfile(ProfileActivity.class);
		// On one's own profile the friendship button opens editing, whose first step is the
		// sign-up form again.
		shown(profile).getView().findViewById(R.id.btn_friendship).performClick();
		Phone.idleUntil(() -> shown(profile) instanceof SignupProfileFragment);
		type(shown(profile).getView(), R.id.et_firstname, "Annie");
		shown(profile).getView().findViewById(R.id.btn_continue).performClick();
		Phone.idleUntil(() -> shown(profile) instanceof ProfileEditFragment);
		type(shown(profile).getView(), R.id.et_psn, "annie_psn");
		shown(profile).getView().findViewById(R.id.btn_continue).performClick();
		alert(R.string.edit_success_message);

		// The name change reaches the server after the second step, and the reloaded profile shows
		// the PSN in capitals.
		assertEquals("Annie", server.user("ann").get("first_name").getAsString());
		Phone.idleUntil(() -> shown(profile) instanceof ProfileFragment
				&& "ANNIE_PSN".equals(((TextView) profile.findViewById(R.id.tv_psn)).getText().toString()));
	}

	@Test
	public void editProfileReportsAnEmailTakenMeanwhile() {
		ProfileActivity profile = ownProfile(ProfileActivity.class);
		shown(profile).getView().findViewById(R.id.btn_friendship).performClick();
		Phone.idleUntil(() -> shown(profile) instanceof SignupProfileFragment);
		type(shown(profile).getView(), R.id.et_email, "annie@example.com");
		shown(profile).getView().findViewById(R.id.btn_continue).performClick();
		Phone.idleUntil(() -> shown(profile) instanceof ProfileEditFragment);
		// The address is given to another account only after the first step has passed, so the
		// clash is found when saving. The server's message becomes the alert title, and the
		// account keeps its old address.
		server.user("bob").addProperty("email", "annie@example.com");
		shown(profile).getView().findViewById(R.id.btn_continue).performClick();
		alertTitled("Email has already been taken");
		assertEquals("ann@example.com", server.user("ann").get("email").getAsString());
	}

	@Test
	public void logOut() {
		UpProfileActivity profile = ownProfile(UpProfileActivity.class);
		// A push token on record lets the test see logout reset it on the server to "0".
		server.user("ann").addProperty("push_token", "ann-device");
		shown(profile).getView().findViewById(R.id.btn_logout).performClick();

		// Logging out clears the saved username at once, before any idling.
		assertFalse(prefs().contains("username"));
		Phone.idleUntil(() -> "0".equals(server.user("ann").get("push_token").getAsString()));
		assertTrue(profile.isFinishing());
		// Given the up intent, the main screen must send the signed-out user to the login screen.
		main.onNewIntent(profile.up);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Up navigation as the phone's task does it (Robolectric does not): the profile ends and the main screen gets the intent. */
	public static class UpProfileActivity extends ProfileActivity {
		/**
		 * The intent last passed to navigateUpTo; null until up navigation happens.
		 */
		Intent up;

		@Override
		public boolean navigateUpTo(Intent upIntent) {
			up = upIntent;
			finish();
			return true;
		}
	}

	@Test
	public void preloadKeepsTheMetadataInPreferences() throws Exception {
		// Signing in beforehand lets the main screen start its preload of publishers, genres and
		// consoles.
		Phone.signIn("ann@example.com", "ann-pass");
		Phone.launch(MainActivity.class, null);
		SharedPreferences prefs = prefs();
		Phone.idleUntil(() -> prefs.contains("publishers") && prefs.contains("genres") && prefs.contains("consoles"));
		for (String kind : new String[] { "publishers", "genres", "consoles" }) {
			JSONArray kept = new JSONArray(prefs.getString(kind, ""));
			assertEquals(server.records(kind).size(), kept.length());
			// Each kind is stored as a JSON array whose names match the server's records one for
			// one, in the same order.
			for (int i = 0; i < kept.length(); i++) {
				assertEquals(server.records(kind).get(i).get("name").getAsString(), kept.getJSONObject(i).getString("name"));
			}
		}
	}

	// ---- helpers ----

	private static LoginActivity loginScreen() {
		// setup runs the activity through create, start and resume. Idling three seconds lets its
		// posted work run before the login form is expected.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(shown(login) instanceof LoginFragment);
		return login;
	}

	// ann's own profile, opened from the main screen's action bar
	private <T extends ProfileActivity> T ownProfile(Class<T> profileClass) {
		Phone.signIn("ann@example.com", "ann-pass");
		main = Phone.launch(MainActivity.class, null);
		Phone.idleUntil(() -> shown(main) instanceof ActivityFragment);
		// Choosing the profile item must start ProfileActivity. It is then launched as the class
		// asked for, so logOut can use its subclass.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.ab_profile));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
		T profile = Phone.launch(profileClass, open);
		String edit = profile.getString(R.string.edit_profile);
		// The edit label appears once the own profile has loaded, so callers can tap it right
		// away.
		Phone.idleUntil(() -> edit.equals(((TextView) profile.findViewById(R.id.btn_friendship)).getText().toString()));
		return profile;
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static SharedPreferences prefs() {
		Context context = RuntimeEnvironment.getApplication();
		// The app's preferences file is named by R.string.preferences.
		return context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
	}

	private static void alert(int title) {
		alertTitled(RuntimeEnvironment.getApplication().getString(title));
	}

	// waits for the alert (any title when null), then taps its button
	private static void alertTitled(String title) {
		Phone.idleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only a showing dialog counts, so a dismissed one from an earlier step is not taken
			// again.
			return dialog != null && dialog.isShowing() && (title == null || title.equals(String.valueOf(shadowOf(dialog).getTitle())));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting until it is dismissed keeps the next alertTitled from seeing this same dialog.
		Phone.idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
