/*
 * Gives the Robolectric tests a shared harness for running the app against the StandInServer.
 * server() reloads the server's seed data and points the API client at the current test's Volley
 * queue. signIn stores credentials where the app reads them, and launch or launchController start
 * an activity with that queue held, so the first frame comes before any answer. Tests then call
 * idleUntil to step the main looper until Volley's answers, which arrive there from other threads,
 * make a condition true, and call stopNetwork in @After. The other helpers find the shown
 * fragment, views and menus, and drive a browser redirect back into the app through a deep link.
 */
package com.briritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;

import com.android.volley.RequestQueue;
import com.briritia.api.BririTiaApiClient;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/** Test helpers: the stand-in server from its seed, a signed-in user, and waiting for Volley. */
public final class Phone {

	/**
	 * Filters on the filter's own thread, as on a phone: Robolectric's shadow filters on the main
	 * thread, where a search that waits for Volley's answer would wait for ever.
	 */
	@Implements(Filter.class)
	public static class PhoneFilter {
	}

	/**
	 * Every member is static, so the class has no instances.
	 */
	private Phone() {
	}

	/** Starts the stand-in server (once) and reloads its seed data. */
	public static StandInServer server() {
		// Comes before touching the server, so the API client already uses this test's queue and
		// any earlier queue is stopped.
		useThisTestsQueue();
		StandInServer server = StandInServer.start();
		// Every test calls start(), and reset() reloads the seed each time, so counts such as the
		// checkIns() sizes asserted in the tests do not depend on what earlier tests posted.
		server.reset();
		return server;
	}

	/** Runs a step while the game server's https port answers the calls under a path with 503. */
	public static void serverDown(String path, Runnable step) {
		// The StandInServer keeps its HttpServer instances in an array in the system properties
		// under its class name; element 1 is the https server the app calls.
		HttpServer https = ((HttpServer[]) System.getProperties().get(StandInServer.class.getName()))[1];
		https.createContext(path, exchange -> {
			// A length of -1 sends the 503 with no response body.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		try {
			step.run();
		} finally {
			// Runs even when the step fails; HttpServer refuses to create a context whose path
			// already exists, so without this removal a second serverDown on the same path would
			// throw.
			https.removeContext(path);
		}
	}

	/** Stores a user's credentials as a log-in does, so the app starts signed in. */
	public static void signIn(String email, String password) {
		Context context = RuntimeEnvironment.getApplication();
		// commit() writes at once, so the activity launched next finds the user in the preferences
		// named by R.string.preferences.
		context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE).edit()
				.putString("username", email).putString("password", password).commit();
		// The API client gets the same pair for requests a test makes itself before any screen
		// starts, as FeedTest's createCheckIn calls do.
		BririTiaApplication.getApiClient().setCredentials(email, password);
	}

	/**
	 * Ends a test's network: its late answers would reach the next test's start (Robolectric runs
	 * the main looper there before it makes the new application).
	 */
	public static void stopNetwork() {
		RequestQueue queue = BririTiaApplication.getInstance().getRequestQueue();
		// A filter that is always true cancels every pending request, and Volley delivers no
		// answer for a cancelled request; stop() then halts its dispatcher threads.
		queue.cancelAll(request -> true);
		queue.stop();
	}

	/**
	 * Starts an activity as the phone does: its first frame (and the action bar's menu) comes
	 * before the network answers.
	 */
	public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		// setup() has already run the activity through create, start, resume and visible when this
		// returns.
		return launchController(activityClass, intent).get();
	}

	/** As launch, keeping the controller (for a new intent or a pause). */
	public static <T extends Activity> ActivityController<T> launchController(Class<T> activityClass, Intent intent) {
		RequestQueue queue = useThisTestsQueue();
		// While the queue is stopped, requests made in onCreate or onResume only wait in it;
		// queue.start() after setup() sends them, so the first frame and the menu always come
		// before any answer.
		queue.stop();
		// a touched screen: else a list keeps a row selected and scrolls to it
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		queue.start();
		return controller;
	}

	/**
	 * A phone creates the application once, Robolectric once a test; the API client singleton
	 * would keep the first test's request queue.
	 */
	private static RequestQueue useThisTestsQueue() {
		// The field is private, so reflection reads the queue the singleton API client holds and
		// compares it with this application's queue. The old queue is stopped and replaced only
		// when they differ, so a second call in the same test changes nothing. A missing field
		// surfaces as IllegalStateException.
		RequestQueue queue = BririTiaApplication.getInstance().getRequestQueue();
		try {
			Field field = BririTiaApiClient.class.getDeclaredField("requestQueue");
			field.setAccessible(true);
			RequestQueue old = (RequestQueue) field.get(BririTiaApplication.getApiClient());
			if (old != queue) {
				old.stop();
				field.set(BririTiaApplication.getApiClient(), queue);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return queue;
	}

	/**
	 * Lets the phone's clock and main looper run until the condition holds: Volley answers there
	 * from its threads.
	 */
	public static void idleUntil(BooleanSupplier condition) {
		// The 10 000 ms wall-clock budget makes the assert fail with "timed out" once it is spent.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each pass advances the main looper's clock by 20 ms, which runs due tasks and
			// Volley's deliveries. It then sleeps 10 ms of real time so Volley's own threads can
			// make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// One more 20 ms idle after the condition holds runs any work the last delivery posted
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The fragment an activity shows in its main container. */
	public static Fragment shown(FragmentActivity activity) {
		// Returns null while the container is empty; callers test it with instanceof, which is
		// false for null, so their wait continues.
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	/** The text of an activity's text view. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The item of the contextual action bar, as shown, or null. */
	public static View contextBarItem(Activity activity, int id) {
		// Only the appcompat contextual bar is searched, so items of the ordinary action bar are
		// never matched.
		return find((ViewGroup) activity.findViewById(android.support.v7.appcompat.R.id.action_context_bar), id);
	}

	/**
	 * Depth-first search. Only a visible ActionMenuItemView whose item has the id is returned, so
	 * a hidden item gives null; tests use that to assert that an action, such as delete, is not
	 * offered.
	 */
	private static View find(ViewGroup group, int id) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ActionMenuItemView && ((ActionMenuItemView) child).getItemData().getItemId() == id
					&& child.getVisibility() == View.VISIBLE) {
				return child;
			}
			View found = child instanceof ViewGroup ? find((ViewGroup) child, id) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The menu of the activity's action bar, as shown. */
	public static Menu actionBarMenu(Activity activity) {
		return actionMenu(activity.getWindow().getDecorView());
	}

	/**
	 * Walks down from the given view and returns the menu of the first ActionMenuView in child
	 * order, or null when none is laid out.
	 */
	private static Menu actionMenu(View view) {
		if (view instanceof ActionMenuView) {
			return ((ActionMenuView) view).getMenu();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Menu menu = actionMenu(((ViewGroup) view).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	/**
	 * Twitter's browser step: the authorize page that the activity opened answers with a redirect
	 * to the app's deep link; returns that link.
	 */
	public static String twitterBrowserStep(Activity activity) throws IOException {
		// Waits until the activity has asked for the browser, then takes that intent off the
		// shadow's queue.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the 302's Location header, the deep link, is returned
		// instead of being loaded.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	/** Back from the browser: the deep link reaches the activity as the system delivers it. */
	public static void backFromBrowser(ActivityController<? extends Activity> controller, String link) {
		// Same order as the system: the activity is stopped while the browser is in front, gets
		// the link through onNewIntent, then restarts and resumes.
		controller.pause().stop();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		controller.restart().resume();
	}
}
