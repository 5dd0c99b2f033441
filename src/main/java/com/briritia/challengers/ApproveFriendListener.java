/*
 * Handles the server's reply to accepting a pending friend request from the profile screen. On
 * success it marks the shown user as a friend and redraws the friendship button. On either outcome
 * it hides the action-bar progress spinner that the click turned on.
 */
package com.briritia.challengers;

import com.android.volley.VolleyError;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.api.request.HTTPSimpleRequest;

class ApproveFriendListener extends ApiCallback<HTTPSimpleRequest.HTTPSimpleResponse> {

    final ProfileFragment profile;

    ApproveFriendListener(ProfileFragment prof) {
        super();
        profile = prof;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        com.crittercism.app.Crittercism.logHandledException(volleyError);
        profile.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
    }

    public void handleApprove(HTTPSimpleRequest.HTTPSimpleResponse response) {
        // Status 1 makes updateFriendshipButton label the button for removing the friend.
        profile.user.friend_status.value = 1;
        profile.getView().findViewById(R.id.btn_friendship).setEnabled(true);
        profile.updateFriendshipButton();
        profile.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onResponse(HTTPSimpleRequest.HTTPSimpleResponse response) {
        handleApprove(response);
    }

};
