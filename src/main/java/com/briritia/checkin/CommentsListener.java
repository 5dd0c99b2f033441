/*
 * Handles the comments fetch from CheckInDetailFragment.loadComments. It stops the refresh
 * indicator on success or error. On success it replaces the fragment's comment list contents and
 * notifies the adapter.
 */
package com.briritia.checkin;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.model.Comment;

import java.util.List;

class CommentsListener extends ApiCallback<List<Comment>> {
    final CheckInDetailFragment fragment;

    CommentsListener(CheckInDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void handleComments(List<Comment> response) {
        fragment.swipeLayout.setRefreshing(false);
        // The list is refilled in place because commentAdapter was built over this same list
        // object.
        fragment.comments.clear();
        fragment.comments.addAll(response);
        fragment.commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.swipeLayout.setRefreshing(false);
    }

    @Override
    public void onResponse(List<Comment> response) {
        handleComments(response);
    }
}
