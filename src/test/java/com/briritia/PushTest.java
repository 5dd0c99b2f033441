/*
 * Checks that a tapped push notification opens the right screen. tapPush delivers a push through
 * PushManager, finds the notification it posted, fires that notification's content PendingIntent
 * and returns the activity intent this produced. One test launches MainActivity cold with that
 * intent and also checks the push id stored on the server. The other test hands the intent to an
 * already running MainActivity through newIntent.
 */
package com.briritia;

import static com.briritia.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.briritia.activity.ActivityFragment;
import com.briritia.challengers.ProfileFragment;
import com.briritia.checkin.CheckInDetailFragment;
import com.urbanairship.push.PushManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@After
	public void stopNetwork() {
		Phone.stopNetwork();
	}

	/** Delivers a push through the push manager and taps its notification: the intent it starts. */
	private static Intent tapPush(String key, String value) {
		// deliverPush returns the id under which the NotificationManager holds the notification.
		int id = PushManager.shared().deliverPush("news", Collections.singletonMap(key, value));
		Context app = RuntimeEnvironment.getApplication();
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		try {
			notification.contentIntent.send();
		} catch (android.app.PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		// Robolectric records activities started from the application instead of starting them, so
		// the intent is read back from there.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void checkInPushOpensCheckInAfterStartAndEnablesPush() {
		StandInServer server = Phone.server();
		Phone.signIn("ann@example.com", "ann-pass");
		// The checkin extra of "2" makes MainActivity show CheckInDetailFragment for that
		// check-in; the comment text confirms that the right one loaded.
		MainActivity main = Phone.launchController(MainActivity.class, tapPush("checkin", "2")).get();
		Phone.idleUntil(() -> shown(main) instanceof CheckInDetailFragment
				&& "Legendary run".equals(((TextView) main.findViewById(R.id.tv_comment)).getText().toString()));
		Phone.idleUntil(() -> server.user("ann").has("push_token"));
		// Starting signed in also sends the device's APID to the server as the user's push_token.
		assertEquals(PushManager.shared().getAPID(), server.user("ann").get("push_token").getAsString());
	}

	@Test
	public void userPushOpensProfileInRunningApp() {
		Phone.server();
		Phone.signIn("ann@example.com", "ann-pass");
		ActivityController<MainActivity> controller = Phone.launchController(MainActivity.class, null);
		MainActivity main = controller.get();
		Phone.idleUntil(() -> shown(main) instanceof ActivityFragment);
		// as on a phone, the activity pauses for the tap and takes the intent before it resumes
		controller.pause().newIntent(tapPush("user", "2")).resume();
		// The profile must be the pushed user's, which the tv_xbox text tells apart from one's own
		// profile.
		Phone.idleUntil(() -> shown(main) instanceof ProfileFragment
				&& "BOBTAG".equals(((TextView) main.findViewById(R.id.tv_xbox)).getText().toString()));
	}
}
