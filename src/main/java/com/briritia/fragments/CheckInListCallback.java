/*
 * Handles the result of a check-in list request for a CheckInListFragment: either outcome hides
 * the host's indeterminate progress indicator, and a success replaces the list contents and tells
 * the adapter to redraw.
 */
package com.briritia.fragments;

import com.android.volley.VolleyError;
import com.briritia.adapter.CheckInAdapter;
import com.briritia.api.ApiCallback;
import com.briritia.model.CheckIn;

import java.util.List;

/**
 * Refills fragment.checkIns, which loadCheckIns creates before any request is sent, with the results.
 */
class CheckInListCallback extends ApiCallback<List<CheckIn>> {
	final CheckInListFragment fragment;
	
	CheckInListCallback(CheckInListFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * The same list object the adapter holds is cleared and refilled, not replaced, so
	 * notifyDataSetChanged shows the new rows.
	 */
	public void onCheckInsLoaded(List<CheckIn> newCheckIns) {
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		fragment.checkIns.clear();
		fragment.checkIns.addAll(newCheckIns);
		((CheckInAdapter) fragment.getListAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onResponse(List<CheckIn> response) {
		onCheckInsLoaded(response);
	}
}
