/*
 * Handles the result of MainActivity's current-user request. On success it saves the user, puts in
 * the main fragment, runs any pending intent and starts the intro's exit animation. On failure it
 * hides the progress spinner and shows a retry dialog with the error message that cannot be
 * cancelled.
 */
package com.briritia;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.model.User;

class UserCallback extends ApiCallback {
	
	final MainActivity activity;
	
	UserCallback(MainActivity activity) {
		this.activity = activity;
	} 
	
	public void onUserLoaded(User user) {
		activity.saveUserAndRefresh(user);
		activity.showMainFragment();
		// Called after showMainFragment so that a pending check-in or user screen opens on top of
		// the main fragment.
		activity.processPendingIntent();
		activity.introPanel.startSlideAnimation();
		// Clearing introPanel ends the intro phase: later refreshFeed calls return early and
		// onResume handles new pending intents.
		activity.introPanel = null;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.errorDialog = AlertDialogFragment.newInstanceWithButton(error.getMessage(), R.string.try_again, activity);
		activity.errorDialog.setCancelable(false);
		activity.errorDialog.show(activity.getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onResponse(Object obj) {
		this.onUserLoaded((User) obj);
	}
}
