/*
 * Handles the reply to sending a friend request to the shown user. Success sets status 0 so the
 * button shows the request as pending, and both success and error re-enable the button and hide
 * the progress spinner.
 */
package com.briritia.challengers;

import com.android.volley.VolleyError;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.api.request.HTTPSimpleRequest;

class RequestFriendListener extends ApiCallback<HTTPSimpleRequest.HTTPSimpleResponse> {

    final ProfileFragment profile;

    RequestFriendListener(ProfileFragment prof) {
        super();
        profile = prof;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        profile.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
        profile.getView().findViewById(R.id.btn_friendship).setEnabled(true);
    }

    public void handleRequest(HTTPSimpleRequest.HTTPSimpleResponse response) {
        profile.getView().findViewById(R.id.btn_friendship).setEnabled(true);
        // Status 0 has no branch in onClick, so after this the button is enabled but a click on it
        // does nothing.
        profile.user.friend_status.value = 0;
        profile.updateFriendshipButton();
        profile.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onResponse(HTTPSimpleRequest.HTTPSimpleResponse response) {
        handleRequest(response);
    }

};
