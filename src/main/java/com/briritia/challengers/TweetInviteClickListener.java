/*
 * Asks for confirmation before tweeting an invite; this listener sits on the Twitter button once
 * Twitter is connected.
 */
package com.briritia.challengers;

import android.os.Bundle;
import android.view.View;

import com.briritia.R;
import com.briritia.b.dialogs.AlertDialogFragment;

class TweetInviteClickListener implements View.OnClickListener {
	final ChallengersFragment fragment;

	TweetInviteClickListener(ChallengersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.getHostActivity()
				.getTracker()
				.sendEvent("ui_action", "button_press", "tweet_invite_users",
						null);
		// The arguments are string resource ids for the dialog to resolve, and the yes answer goes
		// to tweetConfirmListener.
		Bundle args = new Bundle();
		args.putInt("message", R.string.tweet_invite_message);
		args.putInt("title", R.string.tweet_invite_title);
		args.putInt("button_title", R.string.YES);
		args.putInt("negative_title", R.string.NO);
		AlertDialogFragment alert = AlertDialogFragment
				.newInstanceWithArguments(args, fragment.tweetConfirmListener);
		alert.show(fragment.getActivity()
				.getSupportFragmentManager(), "dialog");
	}
}
