/*
 * Handles the reply to removing the shown user as a friend. Success sets status -1 so the button
 * offers a new request, and both success and error re-enable the button and hide the progress
 * spinner the click turned on.
 */
package com.briritia.challengers;

import com.android.volley.VolleyError;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.api.request.HTTPSimpleRequest;

class RemoveFriendListener extends ApiCallback<HTTPSimpleRequest.HTTPSimpleResponse> {

    final ProfileFragment profile;

    RemoveFriendListener(ProfileFragment prof) {
        super();
        profile = prof;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        profile.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
        profile.getView().findViewById(R.id.btn_friendship).setEnabled(true);
    }

    public void handleRemove(HTTPSimpleRequest.HTTPSimpleResponse response) {
        profile.getView().findViewById(R.id.btn_friendship).setEnabled(true);
        // The status is written before updateFriendshipButton, which reads it to pick the label.
        profile.user.friend_status.value = -1;
        profile.updateFriendshipButton();
        profile.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onResponse(HTTPSimpleRequest.HTTPSimpleResponse response) {
        handleRemove(response);
    }

};
