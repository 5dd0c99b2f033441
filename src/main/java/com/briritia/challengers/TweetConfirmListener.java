/*
 * Answers the tweet invite confirmation dialog: the positive button tweets the invite text with
 * the stored Twitter token, and any other button does nothing.
 */
package com.briritia.challengers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.briritia.BririTiaApplication;
import com.briritia.R;

class TweetConfirmListener implements DialogInterface.OnClickListener {

	final ChallengersFragment fragment;

	TweetConfirmListener(ChallengersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			fragment.getHostActivity()
					.getTracker()
					.sendEvent("ui_action", "button_press",
							"tweet_invite_users_confirm", null);
			SharedPreferences preferences = fragment.getActivity()
					.getSharedPreferences(
							fragment.getResources().getString(
									R.string.preferences), Context.MODE_PRIVATE);
			// The token saved in onComplete is read at tap time, or an empty string if none is
			// stored.
			BririTiaApplication
					.getInstance()
					.getSharer()
					.tweet(fragment.getResources().getString(
							R.string.tweet_invite_content),
							preferences.getString("twitter_token", ""));
		default:
			break;
		}
	}

}
