/*
 * Reports the Facebook invite post. It shows an alert titled with the success string or the error
 * message, then re-enables the invite button that was disabled on tap, and hides the progress.
 */
package com.briritia.challengers;

import com.facebook.Request;
import com.facebook.Response;
import com.briritia.R;
import com.briritia.b.dialogs.AlertDialogFragment;

class FacebookInviteCallback implements Request.Callback {

	final ChallengersFragment fragment;

	FacebookInviteCallback(ChallengersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCompleted(Response response) {
		AlertDialogFragment alertDialog = response.getError() == null ? AlertDialogFragment
				.newInstanceForTitle(fragment
						.getString(R.string.invite_facebook_success))
				: AlertDialogFragment.newInstanceForTitle(response.getError()
						.getErrorMessage());
		fragment.getView().findViewById(R.id.img_facebook)
				.setEnabled(true);
		alertDialog.show(fragment.getFragmentManager(), "dialog");
		fragment.hideProgress();
	}

}
