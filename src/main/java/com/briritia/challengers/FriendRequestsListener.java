/*
 * Receives the viewer's incoming friend requests when the profile shows status -2, picks out the
 * one sent by the profile's user, and stores it so a later click on the friendship button can
 * accept it by id.
 */
package com.briritia.challengers;

import com.android.volley.VolleyError;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.model.FriendRequest;

import java.util.List;

class FriendRequestsListener extends ApiCallback<List<FriendRequest>> {

    final ProfileFragment profile;

    FriendRequestsListener(ProfileFragment prof) {
        super();
        profile = prof;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }

    public void handleFriendRequests(List<FriendRequest> requests) {
        int size = requests.size();
        FriendRequest request = null;
        for (int i = 0; i < size; i++) {
            request = requests.get(i);
            // The loop stops at the first match; with no match, pendingRequest keeps whatever
            // value it had before.
            if ( request.user.id == profile.user.id ) {
                profile.pendingRequest = request;
                break;
            }
        }
        profile.getView().findViewById(R.id.btn_friendship).setEnabled(true);
    }

    @Override
    public void onResponse(List<FriendRequest> requests) {
        handleFriendRequests(requests);
    }

};
