// Stand-in for the Google Analytics for Android tracker service (jar not served): starts and stops activity tracking and hands out the tracker; it only logs.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	static final String TAG = "Analytics";
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	/** Sets the context up. */
	public void setContext(Context context) {
		Log.d(TAG, "context " + context.getPackageName());
	}

	/** Activity start. */
	public void activityStart(Activity activity) {
		Log.d(TAG, "start " + activity.getClass().getSimpleName());
	}

	/** Activity stop. */
	public void activityStop(Activity activity) {
		Log.d(TAG, "stop " + activity.getClass().getSimpleName());
	}
}
