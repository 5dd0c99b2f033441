/*
 * Application subclass that builds the process-wide services once in onCreate and exposes them: a
 * Gson instance with a custom FriendStatus serializer, a Volley request queue over SslHurlStack,
 * the API client built on that queue, the tweet sharer, crash reporting and push notifications.
 * Activities reach the API client through the static getApiClient, which works only after onCreate
 * has stored the instance.
 */
package com.briritia;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.briritia.api.BririTiaApiClient;
import com.briritia.model.User;
import com.briritia.network.SslHurlStack;
import com.briritia.notification.GameNotificationFactory;
import com.briritia.sharing.TweetSharer;

public class BririTiaApplication extends Application {
	private static BririTiaApplication instance;
	private Gson gson;
	private RequestQueue requestQueue;
	private BririTiaApiClient apiClient;
	private TweetSharer sharer;

	public static BririTiaApiClient getApiClient() {
		return instance.apiClient;
	}

	public static synchronized BririTiaApplication getInstance() {
		return instance;
	}

	public Gson getGson() {
		return gson;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public TweetSharer getSharer() {
		return sharer;
	}

	public void fetchFriends() {
		// Each call starts a new PreloadTask with this application as its argument.
		new PreloadTask(this).execute();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so the static accessors work for everything created below and for every
		// later activity.
		instance = this;

		GsonBuilder gsonbuilder = new GsonBuilder();
		gsonbuilder.registerTypeAdapter(User.FriendStatus.class, new User.FriendStatus.FriendStatusSerializer());
		gson = gsonbuilder.create();

		sharer = new TweetSharer(
				getString(R.string.twitter_message_format),
				getResources().getString(R.string.twitter_token_format)
		);

		requestQueue = Volley.newRequestQueue(getApplicationContext(), new SslHurlStack());
		// The client is built on this queue, so all its requests share it.
		apiClient = BririTiaApiClient.getInstance(requestQueue, this);

		com.crittercism.app.Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

		// takeOff runs before the push manager is used on the lines below.
		com.urbanairship.Airship.takeOff(this);
		com.urbanairship.push.PushManager.enablePush();
		com.urbanairship.Logger.info("My Application onCreate - App APID: " + com.urbanairship.push.PushManager.shared().getAPID());
		GameNotificationFactory notificationFactory = new GameNotificationFactory(this);
		com.urbanairship.push.PushManager.shared().setNotificationBuilder(notificationFactory);
	}
}
