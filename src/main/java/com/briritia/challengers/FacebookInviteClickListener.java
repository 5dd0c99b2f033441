package com.briritia.challengers;

import android.view.View;

class FacebookInviteClickListener implements View.OnClickListener {

	final ChallengersFragment fragment;

	FacebookInviteClickListener(ChallengersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0) {
		// Stays disabled until FacebookInviteCallback runs, so repeated taps cannot post twice.
		arg0.setEnabled(false);
		fragment.shareOnFacebook();
	}

}
