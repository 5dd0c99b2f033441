/*
 * Receives the result of the check-in post started by the play button. On success it puts the new
 * check-in at the front of the user JSON kept in preferences, hands it to the sharer when either
 * share flag is set, and calls finishCheckIn with it stored as pendingCheckIn. On error it stops
 * the spinner and re-enables every input.
 */
package com.briritia.checkin;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.model.CheckIn;
import com.briritia.model.User;

import java.util.ArrayList;

class CheckInSaveCallback extends ApiCallback<CheckIn> {

	private final CheckInFragment owner;

	CheckInSaveCallback(CheckInFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
        owner.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
        owner.setViewsEnabled(owner.getView(),
                true, true);
    }
	
	public void saveCheckIn(CheckIn data) {
		// store current user checkin objects
		SharedPreferences prefs = owner.getActivity()
				.getSharedPreferences(
						owner.getResources().getString(R.string.preferences),
						Context.MODE_PRIVATE);
		Gson gson = new Gson();
		// Parses the "user" preference JSON; a missing check-in list is replaced by an empty one.
		User user = gson.fromJson(prefs.getString("user", ""), User.class);
		if (user.user_checks == null) {
			user.user_checks = new ArrayList<CheckIn>();
		}
		// Index 0 keeps the newest check-in first.
		user.user_checks.add(0, data);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("user", gson.toJson(user));
		editor.commit();
		// Must come before finishCheckIn, which reads and then clears it.
		owner.pendingCheckIn = data;
		if (owner.shareToTwitter || owner.shareToFacebook) {
			BririTiaApplication
					.getInstance()
					.getSharer()
					.shareCheckIn(data,
							prefs.getString("twitter_token", ""),
							owner.shareToTwitter, owner.shareToFacebook);
		}
		owner.finishCheckIn();
	}

	@Override
	public void onResponse(CheckIn response) {
		saveCheckIn(response);
	}

}
