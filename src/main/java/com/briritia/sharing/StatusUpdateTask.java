/*
 * Runs in the background. The stored token string is parsed as a form answer to get oauth_token
 * and oauth_token_secret, and message[0] is signed and posted as the status. An IOException is
 * only logged, and the task returns nothing.
 */
package com.briritia.sharing;

import android.os.AsyncTask;
import android.util.Log;

import com.briritia.twitter.TwitterAuthManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts one status to Twitter with the token's oauth_token and oauth_token_secret.
 */
class StatusUpdateTask extends AsyncTask<String, Void, Void> {

	private static final String STATUS_UPDATE_URL = "https://api.twitter.com/1.1/statuses/update.json";

	final String token;

	StatusUpdateTask(String token) {
		this.token = token;
	}

	@Override
	protected Void doInBackground(String... message) {
		Map<String, String> credentials = TwitterAuthManager.parseForm(token);
		Map<String, String> params = new HashMap<String, String>();
		// Only the first argument is posted, so execute must be given at least one.
		params.put("status", message[0]);
		try {
			TwitterAuthManager.post(STATUS_UPDATE_URL, params, credentials.get("oauth_token"),
					credentials.get("oauth_token_secret"));
		} catch (IOException e) {
			Log.d("playcircle", "tweet " + e.getMessage());
		}
		return null;
	}

}
