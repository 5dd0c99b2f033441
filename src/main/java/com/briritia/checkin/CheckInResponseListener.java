/*
 * Handles the check-in fetch that CheckInDetailFragment.onStart starts. On success it stores the
 * check-in on the fragment and binds it, which also starts the comment fetch. On success or error
 * it dismisses loaderDialog if one was created.
 */
package com.briritia.checkin;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.model.CheckIn;

class CheckInResponseListener extends ApiCallback<CheckIn> {
    final CheckInDetailFragment fragment;

    CheckInResponseListener(CheckInDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void handleCheckIn(CheckIn response) {
        fragment.checkIn = response;
        fragment.bindCheckIn();
        if (fragment.loaderDialog != null) {
            fragment.loaderDialog.dismiss();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.loaderDialog != null) {
            fragment.loaderDialog.dismiss();
        }
    }

    @Override
    public void onResponse(CheckIn response) {
        handleCheckIn(response);
    }
}
