// Stand-in for the Facebook SDK 3 (sign-in service, not served): ties a screen's status callback to the active session while it is resumed.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		// The active session always exists in the stand-in; nothing to restore.
	}

	/**
	 * A session made active later gets the callback only at the next resume, unlike the SDK, which
	 * moves it over at once.
	 */
	public void onResume() {
		if (callback != null) {
			Session.getActiveSession().addCallback(callback);
		}
	}

	public void onPause() {
		if (callback != null) {
			Session.getActiveSession().removeCallback(callback);
		}
	}

	public void onDestroy() {
	}
}
