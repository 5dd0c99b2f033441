package com.briritia.checkin;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.briritia.BririTiaApplication;
import com.briritia.R;

/**
 * Action-mode callback for deleting a long-pressed comment. It relies on fragment.selectedComment,
 * which onItemLongClick sets only for the current user's comments.
 */
class CommentActionCallback implements ActionMode.Callback {
    final CheckInDetailFragment fragment;

    CommentActionCallback(CheckInDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.delete, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_delete:
                fragment.getHostActivity().getTracker().sendEvent("ui_action", "context_button_press", "delete_comment", Long.parseLong(fragment.selectedComment.id + ""));
                // Tagged with this callback rather than the fragment, so onStop's cancelAll(this)
                // leaves the delete running. The refresh indicator turned on below is turned off
                // by the delete listener on success and on failure.
                BririTiaApplication.getApiClient().deactivateComment(fragment.selectedComment.id, fragment.deleteCommentCallback, this);
                fragment.swipeLayout.setRefreshing(true);
                mode.finish();
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
