/*
 * Handles responses for pages after the first. On success it appends the page to the fragment's
 * list, ends the list's loading footer and advances the page counter; on error it only stops the
 * progress indicators.
 */
package com.briritia.activity;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.model.CheckIn;

import java.util.List;

class ActivityLoadMoreCallback extends ApiCallback<List<CheckIn>> {
	final ActivityFragment fragment;

	ActivityLoadMoreCallback(ActivityFragment fragment) {
		this.fragment = fragment;
	}

	public void handleNextPage(List<CheckIn> checkIns) {
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);

		fragment.getHostActivity().getTracker()
				.sendEvent("ui_action", "pull_list_up", "activity_item", null);
		fragment.showCheckIns(checkIns);
		fragment.listView.finishLoading();
		// Incremented only after a successful append, so an error leaves page unchanged and the
		// next onLoadMore asks for the same page + 1 again.
		fragment.page++;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		fragment.listView.finishLoading();
	}

	@Override
	public void onResponse(List<CheckIn> response) {
		handleNextPage(response);
	}
}
