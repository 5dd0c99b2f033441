// Stand-in for the Crittercism crash-reporting agent (the served agent refuses the placeholder app id): it only logs.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {
	private static final String TAG = "Crittercism";

	/**
	 * Unlike the real agent, this installs no handler for uncaught crashes.
	 */
	public static void initialize(Context context, String appId) {
		Log.d(TAG, "initialize " + appId);
	}

	public static void logHandledException(Throwable exception) {
		Log.w(TAG, "handled exception", exception);
	}

	public static void setUsername(String username) {
		Log.d(TAG, "user " + username);
	}
}
