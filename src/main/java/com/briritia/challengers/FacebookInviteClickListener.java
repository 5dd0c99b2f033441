/*
 * Disables the tapped invite button so further taps are ignored until FacebookInviteCallback
 * re-enables it, then starts the share.
 */
package com.briritia.challengers;

import android.view.View;

class FacebookInviteClickListener implements View.OnClickListener {

	final ChallengersFragment fragment;

	FacebookInviteClickListener(ChallengersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		view.setEnabled(false);
		fragment.shareOnFacebook();
	}

}
