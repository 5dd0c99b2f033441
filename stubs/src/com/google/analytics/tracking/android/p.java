// Stand-in for the Google Analytics for Android tracker service (jar not served, class names as the app calls them): starts and stops activity tracking and hands out the tracker; it only logs.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class p {
	static final String TAG = "Analytics";
	private static final p instance = new p();
	private static final bo tracker = new bo();

	public static p a() {
		return instance;
	}

	public static bo b() {
		return tracker;
	}

	/** Sets the context up. */
	public void a(Context context) {
		Log.d(TAG, "context " + context.getPackageName());
	}

	/** Activity start. */
	public void a(Activity activity) {
		Log.d(TAG, "start " + activity.getClass().getSimpleName());
	}

	/** Activity stop. */
	public void b(Activity activity) {
		Log.d(TAG, "stop " + activity.getClass().getSimpleName());
	}
}
