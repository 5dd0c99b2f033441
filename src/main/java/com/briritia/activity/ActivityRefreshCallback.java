/*
 * Handles the first-page response. On success it clears the shown check-ins before showCheckIns
 * appends the new ones, so a refresh replaces the list instead of adding to it; success and error
 * both stop the swipe spinner and the action bar progress.
 */
package com.briritia.activity;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.model.CheckIn;

import java.util.List;

class ActivityRefreshCallback extends ApiCallback<List<CheckIn>> {
	final ActivityFragment fragment;

	ActivityRefreshCallback(ActivityFragment fragment) {
		this.fragment = fragment;
	}

	public void handleRefreshed(List<CheckIn> checkIns) {
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		fragment.checkIns.clear();
		fragment.getHostActivity().getTracker()
				.sendEvent("ui_action", "pull_list", "activity_item", null);
		fragment.showCheckIns(checkIns);
		fragment.refreshLayout.setRefreshing(false);
		// onStart sets initialLoad when the list was empty. The first answer, success or error,
		// resets it, so later refreshes use only the swipe spinner.
		if (fragment.initialLoad) {
			fragment.initialLoad = false;
			fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(fragment.initialLoad);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		fragment.refreshLayout.setRefreshing(false);
		if (fragment.initialLoad) {
			fragment.initialLoad = false;
			fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(fragment.initialLoad);
		}
	}

	@Override
	public void onResponse(List<CheckIn> response) {
		handleRefreshed(response);
	}
}
