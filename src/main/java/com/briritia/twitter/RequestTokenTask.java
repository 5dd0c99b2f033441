/*
 * In the background, posts the callback URL, signed with no token, to the request-token URL. Then,
 * on the main thread, it stores the returned token and secret on the manager and opens the
 * authorize page for that token. AccessTokenTask signs with those stored values, so they must be
 * set before completeAuth runs.
 */
package com.briritia.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gets a request token for the callback URL, then opens Twitter's authorize page in the browser.
 */
class RequestTokenTask extends AsyncTask<String, Void, Map<String, String>> {

	final TwitterAuthManager manager;
	final Context context;
	final Dismissable callback;

	RequestTokenTask(TwitterAuthManager manager, Context context, Dismissable callback) {
		this.manager = manager;
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected Map<String, String> doInBackground(String... callbackUrl) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_callback", callbackUrl[0]);
		try {
			// A failed post is logged and returns null, which onPostExecute treats like an answer
			// with no oauth_token.
			return TwitterAuthManager.parseForm(TwitterAuthManager.post(
					TwitterAuthManager.REQUEST_TOKEN_URL, params, null, null));
		} catch (IOException e) {
			Log.d("playcircle", "twitter request token " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(Map<String, String> token) {
		// Without a request token no browser opens; the caller's progress closes either way.
		if (token != null && token.get("oauth_token") != null) {
			manager.requestToken = token.get("oauth_token");
			manager.requestTokenSecret = token.get("oauth_token_secret");
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
					TwitterAuthManager.AUTHORIZE_URL + Uri.encode(manager.requestToken))));
		}
		callback.dismiss();
	}

}
