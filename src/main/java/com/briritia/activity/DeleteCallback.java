/*
 * Receives the result of deleting the selected check-in. On success it drops that check-in from
 * the adapter and clears the selection; on error it reports the error and hides the progress.
 */
package com.briritia.activity;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.api.request.HTTPSimpleRequest.HTTPSimpleResponse;

class DeleteCallback extends
		ApiCallback<HTTPSimpleResponse> {
	final ActivityFragment fragment;

	DeleteCallback(ActivityFragment fragment) {
		this.fragment = fragment;
	}

	public void handleDeleted(
			HTTPSimpleResponse response) {
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		// Depends on selectedCheckIn still holding the deleted item; the delete branch of the
		// action mode leaves it set, while the check-in branch clears it.
		fragment.adapter.remove(fragment.selectedCheckIn);
		fragment.adapter.notifyDataSetChanged();
		fragment.selectedCheckIn = null;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		com.crittercism.app.Crittercism.logHandledException(error);
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onResponse(
			HTTPSimpleResponse response) {
		handleDeleted(response);
	}
}
