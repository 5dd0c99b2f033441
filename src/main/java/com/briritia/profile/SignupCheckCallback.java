/*
 * Turns the availability check's result code into UI: it always dismisses the progress dialog,
 * then either flags the clashing field or hands the edited user, edit flag and avatar path to the
 * fragment's UserListener. Any other code only dismisses the dialog.
 */
package com.briritia.profile;

import com.briritia.R;

class SignupCheckCallback implements ValidationListener {
    final SignupProfileFragment fragment;
    SignupCheckCallback(final SignupProfileFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onCheckResult(int result) {
        fragment.progressDialog.dismiss();
        switch (result) {
            case 1:
                fragment.showError(fragment.usernameField, R.string.error_username_exists);
                break;
            case 2:
                fragment.showError(fragment.emailField, R.string.error_email_exists);
                break;
            // Only a clean result lets the signup or edit continue.
            case 0:
                fragment.listener.onUserChanged(fragment.user, fragment.editMode, fragment.avatarPath);
                break;

        }
    }

}
