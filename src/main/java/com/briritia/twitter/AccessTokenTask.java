/*
 * Posts the verifier, signed with the manager's request token and secret, to the access-token URL.
 * The answer is packed into a Bundle for the callback on the main thread: the raw response and the
 * numeric user_id, or an error message.
 */
package com.briritia.twitter;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Trades the request token and the verifier from the browser for the access token.
 */
class AccessTokenTask extends AsyncTask<String, Void, Bundle> {

	final TwitterAuthManager manager;
	final AuthCallback callback;

	AccessTokenTask(TwitterAuthManager manager, AuthCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected Bundle doInBackground(String... verifier) {
		Bundle values = new Bundle();
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_verifier", verifier[0]);
		try {
			String response = TwitterAuthManager.post(TwitterAuthManager.ACCESS_TOKEN_URL, params,
					manager.requestToken, manager.requestTokenSecret);
			// user_id is parsed before response is stored, so a missing or non-numeric id leaves
			// only error in the bundle; Long.parseLong(null) also throws NumberFormatException.
			values.putLong("user_id", Long.parseLong(TwitterAuthManager.parseForm(response).get("user_id")));
			values.putString("response", response);
		} catch (IOException e) {
			values.putString("error", e.getMessage());
		} catch (NumberFormatException e) {
			values.putString("error", "No Twitter user id in the answer");
		}
		return values;
	}

	@Override
	protected void onPostExecute(Bundle values) {
		callback.onComplete(values);
	}

}
