// Stand-in for the Google Analytics for Android tracker (jar not served, class name as the app calls it): events and screen names; it only logs them.
package com.google.analytics.tracking.android;

import android.util.Log;

public class bo {

	public void sendEvent(String category, String action, String label, Long value) {
		Log.d(p.TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** Sets the screen name. */
	public void c(String screenName) {
		Log.d(p.TAG, "screen " + screenName);
	}
}
