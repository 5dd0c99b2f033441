/*
 * Covers the app's start. Without stored credentials, MainActivity hands over to LoginActivity and
 * finishes. With credentials, it loads the feed and stores the user's id and name. With no network
 * or a failing server, it shows a dialog whose Try again button retries until the feed loads.
 * assertFeed is the shared check that the feed arrived, and tryAgainDialog checks the retry
 * dialog.
 */
package com.briritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.briritia.activity.ActivityFragment;
import com.briritia.model.CheckIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stopNetwork() {
		Phone.stopNetwork();
	}

	@Test
	public void startsLoggedOutOnTheLoginScreen() {
		// No server and no signIn here, so no credentials are stored.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertNotNull(login.introView);
		// The login screen first shows introView; idling the main looper's clock for 3 s lets the
		// delayed step that adds LoginFragment run.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNotNull(login.getSupportFragmentManager().findFragmentByTag(com.briritia.login.LoginFragment.class.getName()));
		assertTrue(login.findViewById(R.id.et_email) instanceof EditText);
		assertTrue(login.findViewById(R.id.et_password) instanceof EditText);
		assertTrue(login.findViewById(R.id.btn_login) instanceof Button);
		assertTrue(login.findViewById(R.id.btn_new_account) instanceof Button);
	}

	@Test
	public void signedInTheMainFeedLoadsTheCurrentUser() {
		Phone.server();
		Phone.signIn("ann@example.com", "ann-pass");
		MainActivity main = Phone.launch(MainActivity.class, null);
		assertFeed(main);
		SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.preferences), Context.MODE_PRIVATE);
		// 0 and null are only the defaults for a missing key; after the feed loads, the stored id
		// is 1.
		assertEquals(1, prefs.getInt("id", 0));
		assertEquals("ann", prefs.getString("name", null));
	}

	@Test
	public void noNetworkOrNoServerOffersTryAgain() throws Exception {
		Phone.server();
		Phone.signIn("ann@example.com", "ann-pass");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored; null makes the app see no connection
		// at launch.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = Phone.launch(MainActivity.class, null);
		AlertDialog noNetwork = tryAgainDialog();
		assertEquals(main.getString(R.string.error_connection), shadowOf(noNetwork).getTitle());

		// the network is back but the server is down: the request fails
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Inside serverDown every /api/ call gets a 503. The retry is clicked, the test waits for
		// a dialog other than the first one, and checks that it again offers Try again.
		Phone.serverDown("/api/", () -> {
			noNetwork.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != noNetwork);
			tryAgainDialog();
		});
		// The 503 context is gone by now, so this retry reaches the server and the feed loads.
		tryAgainDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFeed(main);
	}

	private static AlertDialog tryAgainDialog() {
		// Fails unless the latest dialog is showing and its positive button reads Try again.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.try_again),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		return dialog;
	}

	// the feed shows the newest check-in of the user and her friends
	private static void assertFeed(MainActivity main) {
		Phone.idleUntil(() -> Phone.shown(main) instanceof ActivityFragment);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Waits for an adapter holding more than one item, then checks the first item's comment.
		Phone.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals("Three stars on every cup", ((CheckIn) list.getAdapter().getItem(0)).comment);
	}
}
