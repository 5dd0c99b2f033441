package com.briritia.analytics;

import com.google.analytics.tracking.android.bo;

public class TrackerUtils {

	/**
	 * Passes screenName straight to the tracker; this method does no null check.
	 */
	public static void setScreenName(bo tracker, String screenName) {
		tracker.c(screenName);
	}
}
