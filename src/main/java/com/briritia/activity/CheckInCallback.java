/*
 * Receives the result of the quick check-in started from the action mode. On success it hides the
 * action bar progress and hands the new check-in to the host activity; on error it only hides the
 * progress.
 */
package com.briritia.activity;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.model.CheckIn;

class CheckInCallback extends ApiCallback<CheckIn> {
	final ActivityFragment fragment;

	CheckInCallback(ActivityFragment fragment) {
		this.fragment = fragment;
	}

	public void handleCheckIn(CheckIn checkIn) {
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		fragment.getHostActivity().showCheckInResponse(checkIn);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// hide the progress bar
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onResponse(CheckIn response) {
		handleCheckIn(response);
	}
}
