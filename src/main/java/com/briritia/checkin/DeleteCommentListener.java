/*
 * Handles the comment delete started from the delete action mode. On success it removes the
 * fragment's selectedComment from the adapter. On success or error it stops the refresh indicator
 * the delete turned on. On error it also logs the error as a handled exception and hides the
 * activity's progress spinner.
 */
package com.briritia.checkin;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.model.Comment;

class DeleteCommentListener extends ApiCallback<Comment> {
    final CheckInDetailFragment fragment;

    DeleteCommentListener(CheckInDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void handleCommentDeleted(Comment response) {
        // Removes whatever selectedComment holds when the response arrives; the response body is
        // not used.
        fragment.commentAdapter.remove(fragment.selectedComment);
        fragment.commentAdapter.notifyDataSetChanged();
        fragment.swipeLayout.setRefreshing(false);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        com.crittercism.app.Crittercism.logHandledException(error);
        fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
        fragment.swipeLayout.setRefreshing(false);
    }

    @Override
    public void onResponse(Comment response) {
        handleCommentDeleted(response);
    }
}
