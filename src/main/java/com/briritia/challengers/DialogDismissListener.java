/*
 * Token listener that closes the fragment's progress dialog whenever any token result arrives,
 * ignoring what the result contains.
 */
package com.briritia.challengers;

import android.os.Bundle;

import com.briritia.twitter.TokenListener;

class DialogDismissListener implements TokenListener {

	final ChallengersFragment fragment;

	DialogDismissListener(ChallengersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTokenResult(Bundle values) {
		fragment.progressDialog.dismissAllowingStateLoss();
	}
}
