// Stand-in for the Google Analytics for Android tracker (jar not served): events and screen names; it only logs them.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public void sendEvent(String category, String action, String label, Long value) {
		Log.d(EasyTracker.TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** Sets the screen name. */
	public void sendView(String screenName) {
		Log.d(EasyTracker.TAG, "screen " + screenName);
	}
}
