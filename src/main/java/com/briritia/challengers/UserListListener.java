/*
 * Turns the friends reply into the list's users: each FriendRequest contributes its user2, and the
 * shared list is cleared and refilled in reply order before the adapter is told to redraw. Errors
 * only hide the spinner.
 */
package com.briritia.challengers;

import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.model.FriendRequest;
import com.briritia.model.User;

import java.util.List;

class UserListListener extends ApiCallback<List<FriendRequest>> {

    final UserListFragment fragment;

    UserListListener(UserListFragment frag) {
        super();
        fragment = frag;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
    }

    public void updateUserList(List<FriendRequest> requests) {
        fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
        fragment.users.clear();
        for ( int i = 0; i < requests.size();i++) {
            fragment.users.add(requests.get(i).user2);
        }
        ((ArrayAdapter<User>) fragment.getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onResponse(List<FriendRequest> requests) {
        updateUserList(requests);
    }

};
