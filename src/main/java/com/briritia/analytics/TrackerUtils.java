/*
 * Reports a screen view to the analytics tracker under the given name.
 */
package com.briritia.analytics;

import com.google.analytics.tracking.android.Tracker;

public class TrackerUtils {

	public static void setScreenName(Tracker tracker, String screenName) {
		tracker.sendView(screenName);
	}
}
