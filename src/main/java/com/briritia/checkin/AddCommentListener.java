/*
 * Handles the result of the comment post that CheckInDetailFragment.onEditorAction starts. On
 * success or error it clears the input field and dismisses the "dialog" loader. On success it also
 * puts the new comment at the top of the list.
 */
package com.briritia.checkin;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.model.Comment;

class AddCommentListener extends ApiCallback<Comment> {
    final CheckInDetailFragment fragment;

    AddCommentListener(CheckInDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void handleCommentAdded(Comment response) {
        fragment.commentInput.setText("");
        // Inserting at index 0 through the adapter shows the new comment first without fetching
        // the comments again.
        fragment.commentAdapter.insert(response, 0);
        fragment.dismissProgressDialog();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.commentInput.setText("");
        fragment.dismissProgressDialog();
    }

    @Override
    public void onResponse(Comment response) {
        handleCommentAdded(response);
    }
}
