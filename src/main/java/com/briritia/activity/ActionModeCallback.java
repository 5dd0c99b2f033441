package com.briritia.activity;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.briritia.BririTiaApplication;
import com.briritia.R;

/**
 * Contextual menu for a long-pressed check-in. It reads fragment.selectedCheckIn, which
 * onItemLongClick sets before the mode starts.
 */
class ActionModeCallback implements android.support.v7.view.ActionMode.Callback {
	final ActivityFragment fragment;

	ActionModeCallback(ActivityFragment fragment) {
		this.fragment = fragment;
	}

	// Called when the action mode is created
	@Override
	public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
		// Inflate a menu resource providing context menu items
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.quick_check_in, menu);
		// Delete is shown only for the current user's own check-ins, using the id from
		// preferences.
		if (fragment.getUserId() == fragment.selectedCheckIn.user.id) {
			menu.findItem(R.id.ab_delete).setVisible(true);
		}

		return true;
	}

	// Called when the user exits the action mode
	@Override
	public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
		// Cleared so onPause does nothing when no mode is open.
		fragment.actionMode = null;
	}

	// Nothing to update when the action mode is prepared
	@Override
	public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
		return false; // Return false if nothing is done
	}

	// Called when the user selects a contextual menu item
	@Override
	public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
		boolean retvalue = false;

		switch (item.getItemId()) {
		case R.id.ab_checkin:
			BririTiaApplication.getApiClient().createCheckIn(
					fragment.selectedCheckIn.game.id, fragment.getUserId(), "",
					fragment.checkInCallback, "ActivityFragment");
			// Check-in no longer needs the selection once the request is sent. The delete branch
			// keeps it for DeleteCallback.
			fragment.selectedCheckIn = null;

			// show the refresh symbol in the action bar
			fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(true);

			mode.finish();
			retvalue = true;
			break;
		case R.id.ab_delete:
			// The delete request is not tagged "ActivityFragment", so a later refresh does not
			// cancel it.
			BririTiaApplication.getApiClient().deactivateCheckIn(
					fragment.selectedCheckIn.id, fragment.deleteCallback, this);

			// show the refresh symbol in the action bar
			fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
			mode.finish();
			retvalue = true;
			break;
		default:
			break;
		}
		return retvalue;
	}
}
